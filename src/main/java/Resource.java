import javax.microedition.lcdui.Image;

/**
 * One loaded animation: its frames lie side by side in one image, each image.getWidth() / frames
 * wide.
 */
public class Resource {
    Image image;
    int frames;
}
