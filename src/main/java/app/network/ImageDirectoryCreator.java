/*
 * Creates the directory at NotificationConstants.directoryPath if it is absent.
 */
package app.network;

import app.constants.NotificationConstants;
import d.c.a.b.h.f.FontUtils;

import java.io.File;

public class ImageDirectoryCreator {

    public void createDirectory() {
        // Does nothing unless FontUtils.isStorageAvailable() returns true.
        if (!FontUtils.isStorageAvailable()) {
            return;
        }
        File file = new File(NotificationConstants.directoryPath);
        if (!file.exists()) {
            // mkdir creates only the last path element and its result is ignored, so a missing
            // parent leaves no directory.
            file.mkdir();
        }
    }
}
