/*
 * Holds the program's global state in static fields and drives one Engine: tick builds it on the
 * first unpaused call and ticks it afterwards, while render draws a one-time splash and layout,
 * then the Engine inside a centered 320x240 area. Fonts are cached per slot by resource id. One
 * music player is loaded into slot 4 and advanced from repaint while musicActive is set.
 */
package main;

import javax.microedition.lcdui.Graphics;

public class Game 
{
  public Game(BaseCanvas canvas)
  {
    Game.canvas = canvas;
    random = new Dice(System.currentTimeMillis());
    saveData = new SaveData();
    banks = new Navigator();
    font = new BitmapFont();

    instance = this;
    paused = false;
    askSound = true;
    musicOn = true;
    lastSlot = -1;
    needsLayout = true;
    musicDone = false;
    musicActive = false;
    selectFont(0);
  }
  
  /**
   * Drops the static references and resets the cache markers to -1 so that a later Game starts
   * cold; loadFont compares loadedFonts against the ids, so -1 forces a reload.
   */
  public static void destroy()
  {
    canvas = null;
    if (engine != null)
    {
      engine.dispose();
      engine = null;
    }
    saveData = null;
    Navigator.clear();
    banks = null;
    if (loadedFonts != null)
      for (int i = 0; i < loadedFonts.length; i++)
        loadedFonts[i] = -1;
    currentFont = -1;
    language = -1;
    musicLevel = -1;
    random = null;
    font = null;
    strings = null;
    askSound = true;
    needsLayout = true;
  }
  
  public void tick()
  {
    if (paused) return;

    // The first unpaused tick only builds the Engine; ticking starts on the following call.
    if (engine == null) engine = new Engine();
    else engine.tick();
  }

  public void selectFont(int index)
  {
    if ((sprites == null) || (sprites[index] == null))
      loadFont(index);
    // Swaps glyphs only when the active id changes, so repeated calls for the same slot do no
    // work.
    if (currentFont != loadedFonts[index])
    {
      currentFont = loadedFonts[index];
      font.setGlyphs(sprites[index]);
    }
  }

  public void loadFont(int index)
  {
    final int[] fontIds = { 19456, 19457 };
    if (loadedFonts == null)
      loadedFonts = new int[fontIds.length];
    if (sprites == null)
      sprites = new Sprite[fontIds.length][];
    // A fresh int array holds zeros and releaseFont writes -1, so either state differs from the id
    // and triggers a load; a matching id means the sprites are already cached.
    if (loadedFonts[index] != fontIds[index])
    {
      sprites[index] = null;
      loadedFonts[index] = fontIds[index];
      sprites[index] = Resources.loadSprites(loadedFonts[index]);
      Resources.flush();
    }
  }

  public void releaseFont(int index)
  {
    if (sprites[index] != null) sprites[index] = null;
    loadedFonts[index] = -1;
  }
  
  public void pause()
  {
    paused = true;
    if (engine != null) engine.pause();
  }

  public void resume()
  {
    paused = false;
    if (engine != null) engine.resume();
  }

  public void repaint()
  {
    playMusic();
  }

  public void render(Graphics graphics)
  {
    // Runs only while needsLayout is set: clears the screen, shows string 42 and a
    // language-specific splash, then fixes the play-area offset. strings must already be loaded by
    // setLanguage.
    if (needsLayout)
    {
      graphics.setColor(0);
      graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
      graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
      selectFont(0);
      graphics.setColor(0xFFFFFF);
      font.drawString(graphics, strings.get(42), canvas.getWidth() / 2, canvas.getHeight() / 4 * 3, Graphics.HCENTER);
      Sprite[] splash = Resources.loadSprites(4290);
      switch (language)
      {
      case 20481:
        splash = Resources.loadSprites(4291);
        break;
      case 20482:
        splash = Resources.loadSprites(4292);
        break;
      case 20483:
        splash = Resources.loadSprites(4293);
        break;
      case 20484:
        splash = Resources.loadSprites(4294);
        break;
      }
      splash[0].draw(graphics, canvas.getWidth() / 2, canvas.getHeight() / 2, 0);
      // center the 320x240 play area on the screen
      offsetX = ((canvas.getWidth() - 320) / 2);
      // For a 400x300 canvas this gives offsetX 40 and offsetY 30; a canvas smaller than the area
      // gives negative offsets.
      offsetY = ((canvas.getHeight() - 240) / 2);
      canvas.setOrigin(offsetX, offsetY);
      needsLayout = false;
    }
    // Engine draws in play-area coordinates; the translate is undone afterwards so the caller's
    // Graphics origin is unchanged.
    graphics.translate(offsetX, offsetY);
    if (engine != null) engine.render(graphics);
    graphics.translate(-offsetX, -offsetY);
  }

  public static BaseCanvas canvas;
  public static Game instance = null;
  public static Engine engine;
  public static SaveData saveData;
  public static Navigator banks;
  public static int offsetX;
  public static int offsetY;
  private Sprite[][] sprites = null;
  public static int[] loadedFonts;
  public static int currentFont;
  private boolean paused;
  public static int language;
  public static StringTable strings;
  public static Dice random;
  public static BitmapFont font;
  public static boolean askSound;
  public static boolean musicOn;
  public static int lastSlot;
  public static boolean needsLayout;
  public static int musicLevel;
  public static boolean musicActive;
  public static boolean musicDone;
  private Animation music;

  public void setLanguage(int language)
  {
    Game.language = language;
    strings = Resources.loadStrings(language);
    Resources.flush();
  }
  
  public void startMusic(int level)
  {
    // Reuses an existing player by unloading slot 4 before loading the new track into it.
    if (music == null)
      music = new AnimationPlayer(canvas, 10);
    else
      music.unload(4);
    music.load(4, 21504, -1, 0);
    Resources.flush();
    musicActive = true;
    musicDone = false;
    musicLevel = level;
  }

  public void playMusic()
  {
    if (musicActive)
      music.advance(2, 4);
  }

  public void stopMusic()
  {
    if (musicActive)
      music.stop(-1);
  }

  /**
   * Stops playback and clears the flags but keeps the player for a later startMusic; releaseMusic
   * is what frees it.
   */
  public void endMusic()
  {
    if (music != null)
    {
      stopMusic();
      musicActive = false;
      musicLevel = -1;
    }
  }

  public void releaseMusic()
  {
    if (music != null)
    {
      music.release();
      music = null;
      musicLevel = -1;
      musicActive = false;
    }
  }
}
