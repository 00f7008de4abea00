/*
 * Application entry point: the constructor stores itself in the static instance and builds the
 * single MainCanvas, and startApp puts that canvas on the display. pauseApp calls the canvas's
 * hideNotify only when it is the current screen. exitApp, reached through instance, runs
 * destroyApp, signals destruction and clears instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDletStateChangeException;

public class MIDlet extends javax.microedition.midlet.MIDlet {   

    Display display;
    
    MainCanvas canvas;
    
    public static MIDlet instance;

    
    public MIDlet()
    {
        MIDlet.instance = this;
        
        canvas = new MainCanvas();
    }
             
    protected void destroyApp(boolean arg0) throws MIDletStateChangeException {
    }
    
    public void pauseApp() {
        
        if(Display.getDisplay(this).getCurrent() == canvas)
        {
            canvas.hideNotify();
        }
    }
    
    protected void startApp() 
    {    
        display = Display.getDisplay(this);
        display.setCurrent(canvas);
    }
     
    
    public void exitApp() 
    {
        try {
            MIDlet.instance.destroyApp(true);
        } catch (MIDletStateChangeException ex) {
            ex.printStackTrace();
        }
        MIDlet.instance.notifyDestroyed();
        // instance is cleared last, after both calls above have gone through it.
        MIDlet.instance = null;
    }

    
}
