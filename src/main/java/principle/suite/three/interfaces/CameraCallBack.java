/*
 * The callback gets the photo, its position, the folder uid and the image name.
 */
package principle.suite.three.interfaces;

import principle.suite.three.models.ImageObject;

/**
 * Receives each photo that the camera takes for a photo check.
 */
public interface CameraCallBack {
    void cameraCallbackFired(ImageObject imageObject, int imagePosition, String folderUid, String imageName);
}
