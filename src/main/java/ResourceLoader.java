import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads an animation file (.anu): one line of text naming the frame image and its frame count,
 * for example "/logo/intro.png 10".
 */
public class ResourceLoader {

    public Resource load(String name)
    {
        Resource resource = new Resource();
        try
        {
            InputStream in = getClass().getResourceAsStream(name);
            StringBuffer text = new StringBuffer();
            int c;
            while ((c = in.read()) != -1)
            {
                text.append((char) c);
            }
            in.close();
            String line = text.toString().trim();
            int space = line.indexOf(' ');
            resource.image = Image.createImage(getClass().getResourceAsStream(line.substring(0, space)));
            resource.frames = Integer.parseInt(line.substring(space + 1).trim());
        }
        catch (Exception e)
        {
            System.out.println(name + " " + e.toString());
        }
        return resource;
    }
}
