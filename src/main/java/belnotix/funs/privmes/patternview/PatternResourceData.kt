/*
 * Supplies the resource ids for the pattern screens: a six-entry list for the left column, a
 * 24-entry preview list for the right, and a lookup from a right-side position to its drawable.
 * The preview list and the lookup line up by index, so entry n of one pairs with entry n of the
 * other. Six integer constants, 0 to 5, follow.
 */
package belnotix.funs.privmes.patternview

import belnotix.funs.privmes.R

/**
 * A new array is built on each call, in a fixed order; index 0 is keystyle1.
 */
fun loadLeftResouceData():Array<Int>{
    return arrayOf(
        R.mipmap.keystyle1,
        R.mipmap.keystyle2,
        R.mipmap.imagekey1,
        R.mipmap.imagekey2,
        R.mipmap.imagekey3,
        R.mipmap.imagekey4
    )
}

/**
 * Its 24 entries follow the same index order as the drawables in getOneRightResourceData.
 */
fun loadRightResourceShowData():Array<Int>{
    return arrayOf(
        R.mipmap.showpatten1,
        R.mipmap.showpatten2,
        R.mipmap.showpatten3,
        R.mipmap.showpatten4,
        R.mipmap.showpatten5,
        R.mipmap.showpatten6,
        R.mipmap.showpatten7,
        R.mipmap.showpatten8,
        R.mipmap.showpatten9,
        R.mipmap.showpatten10,
        R.mipmap.showpatten11,
        R.mipmap.showpatten12,
        R.mipmap.showpatten13,
        R.mipmap.showpatten14,
        R.mipmap.showpatten15,
        R.mipmap.showpatten16,
        R.mipmap.showpatten17,
        R.mipmap.showpatten18,
        R.mipmap.showpatten19,
        R.mipmap.showpatten20,
        R.mipmap.showpatten21,
        R.mipmap.showpatten22,
        R.mipmap.showpatten23,
        R.mipmap.showpatten24
    )
}

fun getOneRightResourceData(resourcPosition:Int):Int{
    // The array is rebuilt on every lookup.
    val getResourceData = arrayOf(
        R.drawable.patten_image1,
        R.drawable.patten_image2,
        R.drawable.patten_image3,
        R.drawable.patten_image4,
        R.drawable.patten_image5,
        R.drawable.patten_image6,
        R.drawable.patten_image7,
        R.drawable.patten_image8,
        R.drawable.patten_image9,
        R.drawable.patten_image10,
        R.drawable.patten_image11,
        R.drawable.patten_image12,
        R.drawable.patten_image13,
        R.drawable.patten_image14,
        R.drawable.patten_image15,
        R.drawable.patten_image16,
        R.drawable.patten_image17,
        R.drawable.patten_image18,
        R.drawable.patten_image19,
        R.drawable.patten_image20,
        R.drawable.patten_image21,
        R.drawable.patten_image22,
        R.drawable.patten_image23,
        R.drawable.patten_image24
    )

    // Valid positions are 0 to 23; position 0 gives patten_image1, and 24 or -1 throws
    // ArrayIndexOutOfBoundsException.
    return getResourceData[resourcPosition]
}

/**
 * Plain values 0 to 5; nothing in this file ties them to the arrays above.
 */
const val numberpatternOneType = 0

const val numberpatternTwoType = 1

const val imagepatternOneType = 2

const val imagepatternTwoType = 3

const val imagepatternThreeType = 4

const val imagepatternForType = 5
