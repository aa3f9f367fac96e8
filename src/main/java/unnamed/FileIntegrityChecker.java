/*
 * Holds one FileChecker built from the given Context and forwards both checkAllFiles overloads to
 * it, returning its int result unchanged.
 */
package unnamed;

import android.content.Context;

import com.jalvetro.dexguard.runtime.detection.FileChecker;

public class FileIntegrityChecker {

    public FileChecker fileChecker;

    public FileIntegrityChecker(Context context) {
        fileChecker = new FileChecker(context);
    }

    public int checkAllFiles() {
        return fileChecker.checkAllFiles();
    }

    public int checkAllFiles(int value) {
        return fileChecker.checkAllFiles(value);
    }

}
