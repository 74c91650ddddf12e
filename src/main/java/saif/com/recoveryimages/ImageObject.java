/*
 * Holds one image's path, fixed once built because it has no setter, together with a checked flag
 * that callers flip through setCheck.
 */
package saif.com.recoveryimages;

/**
 * One image of a folder: its path and whether it is checked.
 */
public class ImageObject {
    private String path;
    private boolean check;

    public ImageObject(String path, boolean check) {
        this.path = path;
        this.check = check;
    }

    public String getPath() {
        return path;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
