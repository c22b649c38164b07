/*
 * Runs the game's drawing surface: on the first surface change it sizes the screen, loads fonts,
 * images and sounds, then drives a loop thread that applies queued input, steps the current
 * display in fixed 50 ms updates and paints it through an off-screen bitmap. Touch and key
 * callbacks only append to a fixed event queue and update shared pointer maps. The loop thread
 * drains that queue, so displays receive input on the loop's thread. A display requested through
 * setDisp takes over at the start of the next loop pass. Static helpers cover clip saving, music,
 * vibration, key mapping and point-in-rectangle tests.
 */
package com.velletra.sr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Almost all state is static, so the class acts as one shared instance; dm points to the most
 * recently constructed view.
 */
public class DispManager extends SurfaceView implements Runnable, SurfaceHolder.Callback
{
    /**
     * Internal key values that displays work with after translateKey; MKEY_NONE stands for any
     * unmapped code.
     */
    public static final int MKEY_NONE = 0;
    public static final int MKEY_LEFT = 1;
    public static final int MKEY_UP = 2;
    public static final int MKEY_RIGHT = 3;
    public static final int MKEY_DOWN = 4;
    public static final int MKEY_FIRE = 19;
    public static final int MKEY_NUM0 = 5;
    public static final int MKEY_NUM1 = 6;
    public static final int MKEY_NUM2 = 7;
    public static final int MKEY_NUM3 = 8;
    public static final int MKEY_NUM4 = 9;
    public static final int MKEY_NUM5 = 10;
    public static final int MKEY_NUM6 = 11;
    public static final int MKEY_NUM7 = 12;
    public static final int MKEY_NUM8 = 13;
    public static final int MKEY_NUM9 = 14;
    public static final int MKEY_STAR = 18;
    public static final int MKEY_POUND = 17;
    /**
     * Pseudo codes are extra inputs that translateKey folds into the same MKEY values as the
     * matching D-pad keys.
     */
    public static final int PSEUDO_LEFT_SOFTKEY = 234567;
    public static final int PSEUDO_RIGHT_SOFTKEY = 345678;
    public static final int PSEUDO_FIRE = 123456;
    public static final int PSEUDO_LEFT = 456789;
    public static final int PSEUDO_UP = 901234;
    public static final int PSEUDO_RIGHT = 567890;
    public static final int PSEUDO_DOWN = 678901;
    public static final int PSEUDO_STAR = 789012;
    public static final int PSEUDO_POUND = 890123;
    public static final int MKEY_LEFT_SOFT = 15;
    public static final int MKEY_RIGHT_SOFT = 16;
    public static final int MKEYS_NUM = 20;
    
    private static final String TAG = DispManager.class.getSimpleName();
    
    public static int lastKey;
	/**
	 * Each queued event is three ints: its type, then the key code or x, then y. At most 100
	 * events wait between loop passes; any further events are dropped.
	 */
	private static final int EVENT_QUEUE_SIZE = 100;
	private static final int EVENT_KEY_UP = 0;
	private static final int EVENT_KEY_DOWN = 1;
	private static final int EVENT_POINTER_DOWN = 2;
	private static final int EVENT_POINTER_UP = 3;
	private static final int EVENT_POINTER_MOVED = 4;
	public static final int KEY_REPEAT_DELAY = 100;
	public static final int KEY_REPEAT_DELAY_INIT = 500;
	/**
	 * At most two sound effects play at the same time; the four ids below are filled in by
	 * initSound.
	 */
	static SoundPool fx = new SoundPool(2, 3, 0);
	static int soundMenu;
	static int soundExplode;
	static int cashSound;
	static int bonusSound;
	private static SurfaceHolder holder;
    private static Disp disp;
    private static Disp nextDisp;
    /**
     * Starts true and is cleared by surfaceChanged; surfaceDestroyed sets it again, which ends the
     * while loop in run.
     */
    public static boolean stopped = true;
    /**
     * Guards the one-time setup in surfaceChanged, so later surface changes only swap the holder
     * and restart the runner.
     */
    static boolean firstSurfaceChanged = true;
    static Thread runner;
    /**
     * False while repaint is drawing; repaint and run skip drawing rather than start a second draw
     * on top of it.
     */
    static boolean paintDone = true;
    /**
     * Counts runner threads started so far; only the newest, whose id equals maxId - 1, keeps
     * looping.
     */
    static int maxId = 0;
    public static Random random = new Random(System.currentTimeMillis());
    private static Vibrator v;
    private static int eventsWaiting;
    private static int[][] eventQueue = new int[EVENT_QUEUE_SIZE][];
    /**
     * Preallocates every slot, so the input callbacks only overwrite ints and never allocate per
     * event.
     */
    static
    {
        for (int i = 0; i < EVENT_QUEUE_SIZE; ++i)                        
            eventQueue[i] = new int[3];
    }      
    /**
     * Set when a pointer-down is delivered. Pointer-ups are passed on only while it is true, and
     * every display switch clears it.
     */
    boolean isPressed = false; 
    static boolean pointerDown = false;
    static int keyCode;
    /**
     * Length in milliseconds of one disp.update step in run.
     */
    static final int UPDATE_STEP = 50;
    private static Context context;
    private static final int CLIP_STACK_SIZE = 100;
    private Bitmap logo;
    private static Throwable ex;
    static boolean usesPointer = true;
    /**
     * Off-screen frame that every display draws into; paint then copies it to the surface, rotated
     * when needed.
     */
    static Bitmap bufferImg;
    static Graphics bufferGfx;
    static Point pointer = new Point(0, 0);
    /**
     * Touch points keyed by pointer index: pressed holds where each pointer went down, released
     * where it last lifted, current where it is now. Each map is locked on itself whenever it is
     * read or changed.
     */
    static HashMap<Integer, Point> pressed = new HashMap<Integer, Point>();
    static HashMap<Integer, Point> released = new HashMap<Integer, Point>();
    static HashMap<Integer, Point> current = new HashMap<Integer, Point>();
    private static DispManager dm;
    private static Disp errorDisp;
    /**
     * Saved clip rectangles as x, y, width, height; stackPos is the number of entries in use.
     */
    private static int[][] clipStack = new int[CLIP_STACK_SIZE][4];
    static String message;
    private static int stackPos;
    static String musicFileName = "";
    static MediaPlayer mp;
    /**
     * fps counts repaints in the current wall-clock second; lastFps keeps the count of the
     * previous second.
     */
    int fps;
    int lastFps;
    
	/**
	 * Each constructor stores the context, registers this view for surface callbacks and makes it
	 * the instance getManager returns.
	 */
	public DispManager(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		getHolder().addCallback(this);		
		dm = this;
	}
    
    public DispManager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        getHolder().addCallback(this);              
        dm = this;
    }
    
    
    public DispManager(Context context)
    {
        super(context);
        this.context = context;
        getHolder().addCallback(this);               
        dm = this;
    }
    
    /**
     * Loads the four effect sounds through Main's handle. A failure is printed, and any id not yet
     * assigned stays at 0.
     */
    static void initSound ()
    {
    	try 
    	{
			soundMenu = fx.load(Main.getHandle(), R.raw.button, 1);
			soundExplode = fx.load(Main.getHandle(), R.raw.electric, 1);
			cashSound = fx.load(Main.getHandle(), R.raw.kasa, 1);
			bonusSound = fx.load(Main.getHandle(), R.raw.bonus, 1);
    	} catch (Exception e) 
    	{
			e.printStackTrace();
		}
    }
    
    /**
     * Chooses the size flags from the longer side of the view, then calls RH.init() once they are
     * set.
     */
    private void setRH ()
    {
        Log.i(getClass().getSimpleName(),"METHOD setRH invoked");
        int w = Math.max(getWidth(), getHeight());
        // For example, a 320x480 view gives w = 480 and so smart; a 720x1280 view gives smart and
        // also R_480x; 240x320 gives big.
        if (w >= 480) {    
            Main.smart = true;
            Main.big = false;
        } else {
            Main.smart = false;
            Main.big = true;
        }

        if (w >= 800)
            Main.R_480x = true;
        
        RH.init();
    }
    
    /**
     * Called by the surface on each size or format change; the first call also performs the whole
     * game setup before any runner thread exists.
     */
    public void surfaceChanged(SurfaceHolder newHolder, int format, int width, int height)
    {
        System.out.println("SurfaceChanged");
        
        if (firstSurfaceChanged)
        {
        	
        	firstSurfaceChanged = false;
        	
        	// Saved settings are read first, since the purchase flag on the next line comes from
        	// them.
        	Saver.init();
        	Main.getHandle().getPurchaseManager().setAnyPurchaseDone(Saver.registered);
        	setRH ();
        	
            // The font sheets and menu images are queued here, and loadResources loads them before
            // p.img and p2.img are read below.
            Paintable p = Paintable.createFromResMan(RH.normal_png).addToLoad();
            Paintable p2 = Paintable.createFromResMan(RH.bold_png).addToLoad();
            Paintable.createFromResMan(RH.bold_red_png).addToLoad();            
            Paintable.addToLoad(RH.banner_logos_png);
            Paintable.addToLoad(RH.button_unselect_png);
            Paintable.addToLoad(RH.belka_unselect_png);
            Paintable.addToLoad(RH.game_logo_png);            

            Paintable.loadResources(true);
            // Russian text uses its own font sheets, picked by the flags from setRH with R_480x
            // tried first; other languages reuse the two sheets loaded above.
            if (Text.LANG.equals("ru")) {
        		if (Main.R_480x) {
                    Main.bold = BitmapFactory.decodeResource(Main.getHandle().getResources(), R.drawable.r_480x_bold_ru);
                    Main.normal = BitmapFactory.decodeResource(Main.getHandle().getResources(), R.drawable.r_480x_normal_ru);
                } else if (Main.smart) {
                    Main.bold = BitmapFactory.decodeResource(Main.getHandle().getResources(), R.drawable.smart_bold_ru);
                    Main.normal = BitmapFactory.decodeResource(Main.getHandle().getResources(), R.drawable.smart_normal_ru);
                } else if (Main.big) {
                    Main.bold = BitmapFactory.decodeResource(Main.getHandle().getResources(), R.drawable.big_bold_ru);
                    Main.normal = BitmapFactory.decodeResource(Main.getHandle().getResources(), R.drawable.big_normal_ru);
                }
                Main.fontBold = new ImageFont(Main.bold, "bold_ru_fnt", 2);
                Main.fontBoldRed = new ImageFont(Main.boldRed, "bold_ru_fnt", 2);
                Main.fontNormal = new ImageFont(Main.normal, "normal_ru_fnt", 1);
        	} else {
        		Main.normal = p.img; 
                Main.bold = p2.img;
                Main.boldRed = p2.img;
                Main.fontNormal = new ImageFont(Main.normal, "normal", 1);
                Main.fontBold = new ImageFont(Main.bold, "bold", 2);
                Main.fontBoldRed = new ImageFont(Main.bold, "bold", 2);
        	}
            // Font order matters to callers: index 0 normal, 1 bold, 2 bold red.
            Main.fonts = new ImageFont [] {Main.fontNormal, Main.fontBold, Main.fontBoldRed};
            initSound();
            // Main's own thread starts only once, after fonts and sounds exist.
            new Thread(Main.getHandle()).start();
        }
        
        // The buffer is created only while it is null, so it keeps the size of the first surface.
        // On later calls the holder is swapped under the old holder's lock, so a repaint in
        // progress finishes first.
        if (holder == null)
        {
			if (bufferImg == null)
            {
                bufferImg = Bitmap.createBitmap(getScreenWidth(), getScreenHeight(), Bitmap.Config.ARGB_8888);
                bufferGfx = new Graphics(bufferImg);
            }
            holder = newHolder;
            System.out.println("holder==null " + bufferImg + " " + bufferGfx);
        }
        else
            synchronized (holder)
            {
                holder = newHolder;
            }        
        // Every call starts a new runner; the previous runner sees that it is no longer the newest
        // and returns (see run).
        stopped = false;
        runner = new Thread(this);
        runner.start();
        System.out.println("/SurfaceChanged " + holder + " " + bufferImg + " " + bufferGfx);
    }
    
    public void surfaceCreated(SurfaceHolder surfaceHolder)
    {
        System.out.println("SurfaceCreated");
    }

    /**
     * Stops the loop and drops the holder under its lock, so a running repaint completes before
     * the holder goes null; repaint then draws nothing.
     */
    public void surfaceDestroyed(SurfaceHolder surfaceHolder)
    {
        System.out.println("SurfaceDestroyed");
        stopped = true;
        if (holder != null)
            synchronized (holder)
            {
                holder = null;
            }        
    }
    
    public static void reportError (Throwable t)
    {
        Log.e("SUPER-ROBOT-ERROR", "ERROR", t);
    }
    
	/**
	 * Draws the current display into bufferImg, then copies the buffer onto the surface canvas
	 * wrapped by gcopy.
	 */
	protected void paint(final Graphics gcopy)
    {
	    final Graphics gfx = bufferGfx;
	    // Undoes any translation left over from the previous frame, so drawing starts at the
	    // buffer origin.
	    gfx.translate(-gfx.getTranslateX(), -gfx.getTranslateY());
        if (disp == null)
        {
            // Splash shown until the first display is set; the logo is loaded once and dropped
            // again as soon as a display exists.
            if (logo == null)  
                try
                {
                    logo = Main.loadImage ("fazzi.png");
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            int elapsed = (int)(System.currentTimeMillis() - Main.startTime);
            gfx.setColor(0);
            gfx.fillRect(0, 0, getScreenWidth(), getScreenHeight());
            gfx.drawImage(logo, getScreenWidth() >> 1, getScreenHeight() >> 1, 96);            
            Text.getText(Text.LOADING);
        }
        else
        {
            logo = null;
        }
        if (ex == null)
        {
	        // While resources are loading only a Map display is painted; any other display leaves
	        // the buffer as the last frame drew it.
	        if (disp != null && (!Paintable.isLoading || disp instanceof Map))
	        {
	        	try
	        	{
	        	    // The clip stack is emptied each frame, so saves a display leaves unpopped do
	        	    // not carry into the next frame.
	        	    resetClipStack();
	                disp.paint(gfx);                
	        	}
	            catch (final Throwable t)
	            {
                    t.printStackTrace();
                    reportError (t);
	            }
	        }
            // The buffer is turned 270 degrees and shifted down by the view height, so buffer
            // pixel (x, y) lands at screen (y, H - x). For H = 800, buffer (100, 50) appears at
            // (50, 700); onTouchEvent applies the inverse mapping.
            if (needsRotation())
            {
                Matrix m = new Matrix();
                m.setRotate(270);
                m.postTranslate(0, getHeight());
                gcopy.getCanvas().drawBitmap(bufferImg, m, gcopy.getPaint());                
            }
	        else
                gcopy.drawImage(bufferImg, 0, 0, 20);
        }
    }   
    
    public static DispManager getManager ()
    {
        return dm;
    }
    
    /**
     * Game loop of one runner thread: switch display if requested, deliver queued input, run fixed
     * updates, paint, and exit once stopped is set or a newer runner exists.
     */
    @Override
    public void run()
    {
        // Ids start at 0; if runner 0 is running when runner 1 starts, maxId becomes 2 and runner
        // 0 returns at the check near the end of the loop.
        int id = maxId++;
        System.out.println("run thread id=" + id);
        
        long currTime, lastTime;
        currTime = lastTime = System.currentTimeMillis();      
        long updTime = 0;
        int timeAcc = 0;
        Main.startTime = System.currentTimeMillis();
        while (!stopped)
        {
			// Nothing below runs while a frame is still drawing or resources are loading; the pass
			// then only reaches the splash repaint and the runner check.
			if (paintDone && !Paintable.isLoading)
            try
            {
				// The old display is hidden before the new one is shown, and key state is cleared
				// between them.
				if (nextDisp != null)
				{
					if (disp != null)
					{
						disp.onHide();
					}

					keyCode = 0;
					try
					{
						nextDisp.onShow();
					} catch (Throwable t)
					{
						t.printStackTrace();
						// A failing onShow is reported, but the switch still takes place.
						reportError (new Exception (t.toString() + "\nonShow " + nextDisp));
					}

					disp = nextDisp;    
					nextDisp = null;
					// Input queued for the old display is discarded rather than delivered to the
					// new one.
					eventsWaiting = 0;
                    isPressed = false;
				}

				if (disp != null)
				{
					try
					{
						// accumulate elapsed time, capped per frame
						timeAcc += Math.min(100, (int)(currTime - lastTime));
						// Events are delivered in arrival order; a pointer-up reaches the display
						// only after a pointer-down was delivered since the last switch.
						for (int i = 0; i < eventsWaiting && disp != null; ++i)
						{
							switch (eventQueue[i][0])
							{
							case EVENT_KEY_UP:
								disp.keyReleased(eventQueue[i][1]);
							break;
							case EVENT_KEY_DOWN:
								disp.keyPressed(eventQueue[i][1]);
							break;
							case EVENT_POINTER_DOWN:
                                isPressed = true;
								disp.pointerPressed(eventQueue[i][1], eventQueue[i][2]);
							break;
							case EVENT_POINTER_UP:
                                 if (isPressed)
								disp.pointerReleased(eventQueue[i][1], eventQueue[i][2]);
							break;
							case EVENT_POINTER_MOVED:
								disp.pointerDragged(eventQueue[i][1], eventQueue[i][2]);
							break;
							default:
							}
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					// Cleared even when a handler threw, so the same events are not delivered
					// again.
					eventsWaiting = 0;
					// fixed-step updates from the accumulated time
					for (; timeAcc > UPDATE_STEP; timeAcc -= UPDATE_STEP)
					{
						// With 130 ms elapsed, 100 is added; 100 > 50 gives one update and leaves
						// 50, which waits for the next frame because the test is strictly greater.
						// A following 20 ms frame makes 70, one more update, 20 left.
						updTime += UPDATE_STEP;
						if (!Paintable.isLoading)
						{
							disp.update(UPDATE_STEP);
						}
					}     
				}

				if (!Paintable.isLoading)
				{
					// No frame is drawn while a switch is pending, so the new display is first
					// painted after its onShow.
					if (nextDisp == null)
					{						
						// True when the two times fall in different whole seconds, so lastFps
						// holds the repaint count of the second just ended.
						if (currTime / 1000 != lastTime / 1000)
						{
							lastFps = fps;
							fps = 0;
						}
						fps++;						
					    repaint();					    
					}
				}

				// currTime is taken at the end of a pass, so the next pass adds the time of this
				// whole pass to timeAcc.
				lastTime = currTime;
				currTime = System.currentTimeMillis();        
            }
            catch (Throwable e)
            {
        		e.printStackTrace();
        		reportError (new Exception (e.toString() + "\nrun"));            
            }
            // Keeps the loading splash on screen while the main branch above is skipped or has no
            // display.
            if (paintDone && (Paintable.isLoading || (disp == null)))                
                repaint();
            if (id != maxId - 1)
            {
                System.out.println("close runner " + id);
                return;
            }
        }
        System.out.println("end runner " + id);
    }
   
    /**
     * Draws one frame under the holder's lock; does nothing while another frame is drawing, and
     * skips the draw when there is no holder or lockCanvas returns null.
     */
    public void repaint()
    {
        if (paintDone)
        {
            paintDone = false;
            if (holder != null)
                synchronized (holder)
                {     
                    Canvas c = holder.lockCanvas();           
                    if (c != null)
                    {
                        paint(new Graphics(c));
                        holder.unlockCanvasAndPost(c);   
                    }
                }   
            paintDone = true;
        }
    }
    
    public static Disp getDisp()
    {
        return disp;
    }
        
    /**
     * Only records the request; run performs onHide, onShow and the swap at the start of its next
     * pass.
     */
    public static void setDisp(Disp d)
    {
        nextDisp = d;
    }
    
    /**
     * Result lies in 0 to max - 1 for positive max: with nextInt giving -7 and max 5, -7 % 5 = -2
     * and abs gives 2. A max of 0 throws ArithmeticException.
     */
    public static int nextRandInt(int max)
    {       
        return Math.abs(random.nextInt() % max);
    }
    
    protected void keyPressed(int keyCode)
    {
        // Since ^ binds tighter than |, this is ((lastKey >> 24) ^ keyCode) | (lastKey << 8). From
        // 0, key 21 gives 21; key 22 next gives 22 | 5376 = 5398, so recent keys stay in the low
        // bytes.
        lastKey = (lastKey >> 24) ^ keyCode | (lastKey << 8);
        if (eventsWaiting < EVENT_QUEUE_SIZE)
        {
            eventQueue[eventsWaiting][0] = EVENT_KEY_DOWN;
            eventQueue[eventsWaiting][1] = keyCode;            
            eventsWaiting++;
        }
	    // keyCode holds the last key still down; keyReleased and each display switch reset it to
	    // 0.
	    DispManager.keyCode = keyCode;
    }
    
    protected void keyReleased(int keyCode)
    {
        if (eventsWaiting < EVENT_QUEUE_SIZE)
        {
            eventQueue[eventsWaiting][0] = EVENT_KEY_UP;
            eventQueue[eventsWaiting][1] = keyCode;
            eventsWaiting++;
        }
        DispManager.keyCode = 0;
    }
    
    /**
     * Queues a move and updates the shared pointer position right away, before the loop delivers
     * the event.
     */
    protected void pointerDragged(int x, int y)
    {        
        if (eventsWaiting < EVENT_QUEUE_SIZE)
        {
            eventQueue[eventsWaiting][0] = EVENT_POINTER_MOVED;
            eventQueue[eventsWaiting][1] = x;
            eventQueue[eventsWaiting][2] = y;
            eventsWaiting++;
        }  
        pointer.x = x;
        pointer.y = y;
    }
    
    /**
     * Queues a press; coordinates are already in buffer space, as onTouchEvent rotates them first.
     */
    protected void pointerPressed(int x, int y)
    {                
        if (eventsWaiting < EVENT_QUEUE_SIZE)
        {
            eventQueue[eventsWaiting][0] = EVENT_POINTER_DOWN;
            eventQueue[eventsWaiting][1] = x;
            eventQueue[eventsWaiting][2] = y;
            eventsWaiting++;
        }        
        pointerDown = false;
        usesPointer = true;
    }
    
    /**
     * True when the view's orientation differs from the one the game draws in: portrait views for
     * smart, landscape views otherwise.
     */
    public static boolean needsRotation() 
    {
        boolean needsRotation = Main.smart ? 
                getManager().getHeight() > getManager().getWidth() : 
                getManager().getHeight() < getManager().getWidth();
        return needsRotation;
    }

    /**
     * Queues a release and records where it happened in the shared pointer.
     */
    protected void pointerReleased(int x, int y)
    {        
        if (eventsWaiting < EVENT_QUEUE_SIZE)
        {
            eventQueue[eventsWaiting][0] = EVENT_POINTER_UP;
            eventQueue[eventsWaiting][1] = x;
            eventQueue[eventsWaiting][2] = y;
            eventsWaiting++;
        }
        pointer.x = x;
        pointer.y = y;
        pointerDown = true;        
    }
    
    // maps Android key codes and pseudo codes to MKEY_* values
    public static int translateKey(int keyCode)
    {        
        // Android D-pad keys and their pseudo codes give the same value; soft keys exist only as
        // pseudo codes, and any other code gives MKEY_NONE.
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_DPAD_UP:
        case PSEUDO_UP:
            return MKEY_UP;
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case PSEUDO_DOWN:
            return MKEY_DOWN;                        
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case PSEUDO_LEFT:
            return MKEY_LEFT;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case PSEUDO_RIGHT:
            return MKEY_RIGHT;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case PSEUDO_FIRE:
            return MKEY_FIRE;
        case PSEUDO_LEFT_SOFTKEY:
            return MKEY_LEFT_SOFT;
        case PSEUDO_RIGHT_SOFTKEY:
            return MKEY_RIGHT_SOFT;
        case KeyEvent.KEYCODE_0:
            return MKEY_NUM0;
        case KeyEvent.KEYCODE_1:
            return MKEY_NUM1;
        case KeyEvent.KEYCODE_2:
            return MKEY_NUM2;
        case KeyEvent.KEYCODE_3:
            return MKEY_NUM3;
        case KeyEvent.KEYCODE_4:
            return MKEY_NUM4;
        case KeyEvent.KEYCODE_5:
            return MKEY_NUM5;
        case KeyEvent.KEYCODE_6:
            return MKEY_NUM6;
        case KeyEvent.KEYCODE_7:
            return MKEY_NUM7;
        case KeyEvent.KEYCODE_8:
            return MKEY_NUM8;
        case KeyEvent.KEYCODE_9:
            return MKEY_NUM9;                               
        case KeyEvent.KEYCODE_POUND:
        case PSEUDO_POUND:
            return MKEY_POUND;
        case KeyEvent.KEYCODE_STAR:
        case PSEUDO_STAR:
            return MKEY_STAR;                  
        default:
            return MKEY_NONE;
        }
    }
    
    /**
     * Turns touch actions into buffer coordinates, keeps the pressed, released and current maps up
     * to date and queues matching pointer events. It always returns true, so the view keeps
     * receiving the rest of each gesture, and any error is logged instead of thrown.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
        try {
            switch (event.getAction()) 
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_1_DOWN:
                case MotionEvent.ACTION_POINTER_2_DOWN:
                case MotionEvent.ACTION_POINTER_3_DOWN:
                case 773:
                case 1029:
                    // Pointer index comes from the action: plain down and first-pointer down give
                    // 0, the next two 1 and 2, and the two numeric codes 3 and 4.
                    int index = 0;
                    if (event.getAction() == MotionEvent.ACTION_POINTER_1_DOWN) {
                        index = 0;
                    } else 
                    if (event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN) {
                        index = 1;
                    } else
                    if (event.getAction() == MotionEvent.ACTION_POINTER_3_DOWN) {
                        index = 2;
                    } else
                    if (event.getAction() == 773) {
                        index = 3;
                    } else
                    if (event.getAction() == 1029) {
                        index = 4;
                    }
                    // When rotated, touch (sx, sy) becomes buffer (screenWidth - sy, sx); with
                    // screenWidth 800, a touch at (50, 700) maps to (100, 50).
                    synchronized (pressed) {
                        if (needsRotation()) {
                            pressed.put(index, new Point(getScreenWidth() - (int)event.getY(index), (int)event.getX(index)));
                        } else {
                            pressed.put(index, new Point((int)event.getX(index), (int)event.getY(index)));
                        }
                    }
                    synchronized (current) {
                        if (needsRotation()) {
                            current.put(index, new Point(getScreenWidth() - (int)event.getY(index), (int)event.getX(index)));
                        } else {
                            current.put(index, new Point((int)event.getX(index),(int) event.getY(index)));
                        }
                    }                            
                    if (needsRotation()) {                    
                        pointerPressed (getScreenWidth() - (int)event.getY(index), (int)event.getX(index));
                    } else {
                        pointerPressed ((int) event.getX(index), (int) event.getY(index));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_1_UP:
                case MotionEvent.ACTION_POINTER_2_UP:
                case MotionEvent.ACTION_POINTER_3_UP:
                case 774:
                case 1030:
                    // Defaults to the id of the first pointer, then is replaced by the index the
                    // action code implies, as for presses.
                    index = event.getPointerId(0);
                    if (event.getAction() == MotionEvent.ACTION_POINTER_1_UP) {
                        index = 0;
                    } else 
                    if (event.getAction() == MotionEvent.ACTION_POINTER_2_UP) {
                        index = 1;
                    } else
                    if (event.getAction() == MotionEvent.ACTION_POINTER_3_UP) {
                        index = 2;
                    } else
                    if (event.getAction() == 774) {
                        index = 3;
                    } else
                    if (event.getAction() == 1030) {
                        index = 4;
                    }
                    // The lifted pointer is recorded in released and removed from current and
                    // pressed before the release is queued.
                    synchronized (released) {
                        if (needsRotation()) {
                            released.put(index, new Point(getScreenWidth() - (int)event.getY(index), (int)event.getX(index)));
                        } else {
                            released.put(index, new Point((int)event.getX(index), (int)event.getY(index)));
                        }
                    }
                    synchronized (current) {
                        current.remove(index);
                    }
                    synchronized (pressed) {
                        pressed.remove(index);
                    }
                    if (needsRotation()) {                    
                        pointerReleased (getScreenWidth() - (int)event.getY(index), (int)event.getX(index));
                    } else {
                        pointerReleased ((int) event.getX(index), (int) event.getY(index));
                    }
                    break;
                // Only the pointer at position 0 of the event is handled; its current entry is
                // updated in place, or added if missing, and a drag is queued.
                case MotionEvent.ACTION_MOVE:
                    try {
                    int i = 0;
                    if (i < event.getPointerCount()) {
                        index = event.getPointerId(i);
                        Point p;
                        synchronized (current) {
                            p = current.get(index);
                            if (p != null) {
                                if (needsRotation()) {
                                    p.x = getScreenWidth() - (int) event.getY(i);
                                    p.y = (int) event.getX(i);
                                } else {
                                    p.x = (int) event.getX(i);
                                    p.y = (int) event.getY(i);
                                }
                            } else {
                                if (needsRotation()) {
                                    current.put(index, new Point(getScreenWidth() - (int)event.getY(i), (int)event.getX(i)));
                                } else {
                                    current.put(index, new Point((int) event.getX(i), (int) event.getY(i)));                            
                                }
                            }
                        }
                        if (needsRotation()) {                    
                            pointerDragged (getScreenWidth() - (int)event.getY(i), (int)event.getX(i));
                        } else {
                            pointerDragged ((int) event.getX(i), (int) event.getY(i));
                        }
                    }
                    } catch (Exception e) {
                        Log.e(getClass().getSimpleName(), "!!!!!!!!! 0 stud error !!!!!!!!!!!!");
                    }
                    break;
            }
        } catch (Throwable e) {
            Log.e(getClass().getSimpleName(), "!!!!!!!!! 1 stud error !!!!!!!!!!!!");
        }
        return true;
    }

    
    /**
     * Pushes the current clip; more than 100 saves without a matching loadClip run past the array.
     */
    public static void saveClip(Graphics g)
    {
        clipStack[stackPos][0] = g.getClipX();
        clipStack[stackPos][1] = g.getClipY();
        clipStack[stackPos][2] = g.getClipWidth();
        clipStack[stackPos][3] = g.getClipHeight();
        stackPos++;
    }
    
    /**
     * Pops the last saved clip; popping an empty stack keeps stackPos at 0 and sets a clip
     * covering the whole plane.
     */
    public static void loadClip(Graphics g)
    {
        stackPos--;
        if (stackPos < 0)
        {
            stackPos = 0;
            g.setClip(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
        }
        else
        {
            g.setClip(clipStack[stackPos][0], clipStack[stackPos][1], clipStack[stackPos][2], clipStack[stackPos][3]);
        }
    }
    
    /**
     * Restores the top clip without popping it, so at least one saveClip must precede it.
     */
    public static void peekClip(Graphics g)
    {       
        g.setClip(clipStack[stackPos - 1][0], clipStack[stackPos - 1][1], clipStack[stackPos - 1][2], clipStack[stackPos - 1][3]);       
    }    
    
    public static void resetClipStack()
    {
        stackPos = 0;
    }
    
    /**
     * Starts a track only when sound is on, the name is non-empty and differs from the track
     * already set; otherwise it just records the name, so a later call with the same name leaves
     * the current player alone. A true once plays the track a single time instead of looping.
     */
    public static void play (String fileName, boolean once)
    {
    	Log.i(TAG, "[play] fileName: " + fileName + "| old fileName: " + musicFileName);
    	
        if ((Saver.getSound() != 0) && !fileName.equals("") && !fileName.equals(musicFileName))
        {
            musicFileName = fileName;
            System.out.println("play " + fileName);
            try
            {
                stopMusic();
                // The old player is stopped and released before a new one is created for the
                // resource named by fileName.
                if (mp != null) { mp.release(); mp = null; }
                mp = MediaPlayer.create(Main.getHandle(), Main.getResourceId(fileName));
                mp.setLooping(!once);
            } catch (Throwable t)
            {
            	t.printStackTrace();
            	reportError (new Exception (t.toString() + "\n" + t.getMessage() + "\nplayMusic"));
            }           
            playMusic();
        } else 
        {
        	musicFileName = fileName;
        }
    }

    /**
     * Music volume for each sound level from Saver: level 0 is silent, 5 gives 0.48, and 10 full
     * volume.
     */
    static final float volumeTable [] = new float [] {0.0f, 0.25f, 0.3f, 0.36f, 0.42f, 0.48f, 0.55f, 0.6f, 0.7f, 0.8f, 1.0f, };
    
    public static boolean supportsVolumeControl ()
    {
    	return true;
    }
    
    /**
     * Applies the current volume and starts the player only if one exists and is not already
     * playing.
     */
    public static void playMusic() {
        try {
            if ((mp != null) && !mp.isPlaying())
            {
                mp.setVolume(volumeTable [Saver.getSound()], volumeTable [Saver.getSound()]);
                mp.start();
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void stopMusic() {
        try {
            if (mp != null) {
                mp.stop();
            }
        } catch (Throwable e) {
            reportError(e);
        }
    }
    
    /**
     * Vibrates for 500 ms when vibration is enabled; the service is fetched once and kept in v.
     */
    public static void vibra()
    {
        if (Saver.getVibra())
        {
        	try 
        	{
	        	if (v == null)
	                v = (Vibrator) Main.getHandle().getSystemService(
	                    Context.VIBRATOR_SERVICE);
	            v.vibrate(500); 
			} catch (Throwable e) 
			{
				e.printStackTrace();
			}
        }
    }
    
    /**
     * Builds minutes then seconds, skipping zero parts: 125 with "s" and "min" gives "2 min 5 s",
     * 60 gives "1 min", and 0 gives an empty string.
     */
    public static String timeToString (int time, String ss, String mm)
    {
        String s = "";
        if (time / 60 > 0)
            s += (time / 60) + " " + mm;
        if (time % 60 > 0)
        {
            if (!s.equals(""))
                s += " ";
            s += (time % 60) + " " + ss;
        }
        return s;        
    }
    
    /**
     * For smart the game width is the longer view side, otherwise the shorter one; a 480x800 view
     * gives 800 or 480.
     */
    public int getScreenWidth ()
    {
    	if (Main.smart) {
        	return super.getWidth() > super.getHeight() ? super.getWidth() : super.getHeight();
    	} else {
        	return super.getWidth() < super.getHeight() ? super.getWidth() : super.getHeight();
        }
    }
    
    /**
     * Counterpart of getScreenWidth: the shorter view side for smart, the longer one otherwise.
     */
    public int getScreenHeight ()
    {
    	if (Main.smart) {
        	return super.getWidth() < super.getHeight() ? super.getWidth() : super.getHeight();
    	} else {
        	return super.getWidth() > super.getHeight() ? super.getWidth() : super.getHeight();
        }
    }
    
    public static final int sgn (int x)
    {
        return x > 0 ? 1 : x < 0 ? -1 : 0;
    }
    
    /**
     * Removes every point with lx <= x < rx and uy <= y < dy. Matching ids are collected first,
     * because removing keys while iterating keySet would throw ConcurrentModificationException.
     */
    public static void removePointsInRect (HashMap<Integer, Point> pointers, int lx, int uy, int rx, int dy)
    {
        int i;
        synchronized (pointers) {
            List<Integer> ids = new LinkedList<Integer>();
            for (Integer id : pointers.keySet()) {
                i = id;
                Point p = pointers.get(i);
                if ((p.x >= lx) && (p.x < rx) && (p.y >= uy) && (p.y < dy)) {
                    ids.add(i);
                }
            }

            for (Integer id : ids) {
                int rmId = id;
                pointers.remove(rmId);
            }
        }
    }

    /**
     * Same half-open rectangle test as removePointsInRect, holding the map's lock for the whole
     * scan.
     */
    public static boolean isAnyPointInRect (HashMap<Integer, Point> pointers, int lx, int uy, int rx, int dy)
    {
        synchronized (pointers) {
            Collection<Point> pointerCollection = pointers.values();    
            for (Point p : pointerCollection) {
                if ((p.x >= lx) && (p.x < rx) && (p.y >= uy) && (p.y < dy)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Returns the first matching point object stored in the map itself, or null when none matches.
     */
    public static Point getPointInRect (HashMap<Integer, Point> pointers, int lx, int uy, int rx, int dy)
    {
        synchronized (pointers) {
            for (Point p : pointers.values())
            {
                if ((p.x >= lx) && (p.x < rx) && (p.y >= uy) && (p.y < dy))
                    return p;
            }
        }
        return null;
    }
    
    /**
     * Right and bottom edges are excluded: with lx 0 and rx 10, x = 10 fails the test.
     */
    public static boolean isPointInRect (final int p_x, final int p_y, final int lx, final int uy, final int rx, final int dy) {
        return ((p_x >= lx) && (p_x < rx) && (p_y >= uy) && (p_y < dy));
    }
}
