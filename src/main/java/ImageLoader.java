/*
 * Declares two ways to get an Image array: from a file with a TileMap, or from a sheet by tile
 * grid.
 */
import javax.microedition.lcdui.Image;

public interface ImageLoader {
    Image[] loadImages(String fileName, int width, int height, TileMap tileMap);
    Image[] loadImages(String sheetResource,int tileWidth,int tileHeight,int columns,int rows,int padding,int columnOffset);

}
