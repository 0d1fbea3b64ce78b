@file:JvmName("PatternEntityKt")

package belnotix.funs.privmes.patternview

/**
 * View type values, matched against PatternEntity.titleType by LeftPatterStyleAdapter.
 */
val typeForTitle = 0

val typeForImage = 1
