package belnotix.funs.privmes.patternview

class PatternEntity {

    var titleShowText: String?=null

    var resourceData = -1
    var viewId = 0
    var isCanSelect = true
    var isSelect = false
    /**
     * New entities default to image rows. Set typeForTitle for heading rows.
     */
    var titleType: Int = typeForImage
    var imageOrNumberTypeId = -1
}
