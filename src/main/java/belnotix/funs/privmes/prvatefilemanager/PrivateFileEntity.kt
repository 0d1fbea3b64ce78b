/*
 * Mutable row model shared by the three adapters. Each adapter reads only its own subset of these
 * fields, so the fields it does not read may stay at their defaults.
 */
package belnotix.funs.privmes.prvatefilemanager

class PrivateFileEntity {
    var oldeFilePath: String? =null
    var fileNumberSize=0
    var  titleResourceId=0
    var  bottomResourceId=0
    var  fileClassNmae: Int? =null
    var  fileType=0

    var  fileName:String?=null
    var  fileAbsPath:String?=null
    var  fileSize:String?=null
    var  fileUpdateTime:String?=null
    //音频文件的长度时间
    var playerTime:String?=null
    //照片的点击状态
    var  isSelectImage= false
}
