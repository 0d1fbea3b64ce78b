/*
 * One row of the pattern lists read by both adapters; titleType picks header or image tile.
 */
package belnotix.funs.privmes.patternview

val typeForTitle = 0

val typeForImage = 1

class PatternEntity {

    var titleShowText: String?=null

    var resourceData = -1
    var viewId = 0
    var isCanSelect = true
    var isSelect = false
    var titleType: Int = typeForImage
    var imageOrNumberTypeId = -1
}
