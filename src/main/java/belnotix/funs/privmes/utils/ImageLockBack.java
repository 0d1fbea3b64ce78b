/*
 * Holds one shared list of pattern lock callbacks. Screens register and unregister through the add
 * and remove methods. getAllImageBackData returns the live list itself, so callers iterate the
 * registry directly and anything they change alters it.
 */
package belnotix.funs.privmes.utils;

import java.util.ArrayList;
import java.util.List;

import belnotix.funs.privmes.interfaces.IImageLockCallBack;

public class ImageLockBack {

    private static ImageLockBack mImageLockBack;
    private final List<IImageLockCallBack> mArrayList = new ArrayList<>();

    private ImageLockBack() {

    }

    public static ImageLockBack getImageLockBack() {
        if (mImageLockBack == null) {
            mImageLockBack = new ImageLockBack();
        }
        return mImageLockBack;
    }

    public List<IImageLockCallBack> getAllImageBackData() {
        return mArrayList;
    }

    public void addImageLockPassWordBack(IImageLockCallBack imageLockBack) {
        // Any listener already in the list is not added a second time.
        if (imageLockBack == null || mArrayList.size() <= 0 || !mArrayList.contains(imageLockBack)) {
            mArrayList.add(imageLockBack);
        }
    }

    public void removeImageLockPassWordBack(IImageLockCallBack imageLockBack) {
        if (imageLockBack == null || mArrayList.size() <= 0) {
            return;
        }
        // Matches by identity. The break right after the removal stops the for-each loop before it
        // can advance over the changed list, which would throw ConcurrentModificationException.
        for (IImageLockCallBack mImageLockCallBack : mArrayList) {
            if (mImageLockCallBack == imageLockBack) {
                mArrayList.remove(imageLockBack);
                break;
            }
        }
    }

}
