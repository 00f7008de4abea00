import javax.microedition.lcdui.Graphics;

/**
 * A frame animation at a screen position. Each draw shows the current frame and moves on to the
 * next one; it plays once and stays on its last frame, or, in state 1, starts over from frame 0.
 * isFinished() is true once the last frame has been drawn, until setFrame() rewinds it.
 */
public class IntroAnimation {
    private Resource resource;
    private int x;
    private int y;
    private int frame;
    private int state;
    private boolean finished;

    public IntroAnimation(Resource resource, int x, int y)
    {
        this.resource = resource;
        this.x = x;
        this.y = y;
    }

    public void draw(Graphics graphics)
    {
        int width = resource.image.getWidth() / resource.frames;
        graphics.drawRegion(resource.image, frame * width, 0, width, resource.image.getHeight(), 0, x, y, 20);
        if (frame < resource.frames - 1)
        {
            frame++;
        }
        else
        {
            finished = true;
            if (state == 1)
            {
                frame = 0;
            }
        }
    }

    public boolean isFinished()
    {
        return finished;
    }

    public void setFrame(int frame)
    {
        this.frame = frame;
        finished = false;
    }

    public int getFrame()
    {
        return frame;
    }

    public int getFrameCount()
    {
        return resource.frames;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
}
