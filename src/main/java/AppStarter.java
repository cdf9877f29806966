/*
 * Builds every screen and form of the game on a background thread while a splash screen shows
 * progress. The constructor loads atlas "0" and makes the splash screen current. Then run creates
 * each screen in turn, calling tick between steps. Each tick waits on the application's
 * controller, checks for abort, and repaints the splash screen. At the end it shows either the
 * main menu or a low-memory exit form. Any exception ends the app.
 */
import java.io.IOException;

import javax.microedition.lcdui.Form;

/**
 * Background initialization thread for the game.
 */
public final class AppStarter implements Runnable
{
    /**
     * When set, the next tick throws, so run drops into its catch and calls exitApp.
     */
    public boolean aborted = false;
    public final Application application;
    
    /**
     * Raised once per tick, before the splash repaint; run makes ten ticks, so a full start ends
     * at 10.
     */
    public int stepCount = 0;
    public String title;

    public Application listener;

    public AppStarter(Application application, Application listener)
    {
        this.application = application;
        title = "Hello Kitty(R) Jum-pa Jum-pa";
        
        // Receives the commands of the forms and canvases built in run, and is handed to atlas
        // loading and GameScreen.
        this.listener = listener;

        try
        {
            // An IOException is swallowed, so the splash screen is still shown.
            ImageCache.loadAtlas(this.listener, "0");
        }
        catch (IOException e)
        {
        }

        // Must be current before run starts, because tick repaints introScreen.
        application.introScreen = new SplashScreen(application);
        application.display.setCurrent(application.introScreen);
    }
    
    public final void tick() throws Exception
    {
        // The abort check comes after the wait, so an abort is noticed only once the controller
        // lets this thread go on.
        application.controller.waitOpen(0);
        if (aborted) throw new Exception();
        
        Thread.yield();
        stepCount++;
        application.introScreen.repaint();
        Thread.yield();
    }

    public final void run()
    {
        try
        {
            application.gameScreen = new GameScreen(listener);
            tick();
            application.helpScreen = new MenuCanvas("Help", 0xffffff, 0xff0000, 0xff, 0xf0eefb, false, null);
            application.helpScreen.wrapText(Application.helpText);
            tick();
            application.inputForm = new Form(title);
            application.inputForm.addCommand(application.okCommand);
            application.inputForm.addCommand(application.cancelCommand);
            application.inputForm.setCommandListener(listener);
            tick();
            application.confirmForm = new Form(title);
            application.confirmForm.addCommand(application.okCommand);
            application.confirmForm.setCommandListener(listener);
            tick();
            application.mainMenu = new MenuCanvas("Hello Kitty"+ Application.trademarkSymbol, 0xffffff, 0xff0000, 0xff, 0xf0eefb, true, "Jum-pa Jum-pa");
            application.mainMenu.exitMode = true;
            tick();
            application.aboutScreen = new MenuCanvas("About", 0xffffff, 0xff0000, 0xff, 0xf0eefb, false, null);
            application.aboutScreen.wrapText(Application.aboutText);
            // Sounds are loaded here so that playSound(0) below has data.
            application.loadSounds();
            tick();
            application.creditsScreen = new CreditsScreen();
            application.creditsScreen.addCommand(application.okCommand);
            application.creditsScreen.setCommandListener(listener);
            tick();
            application.winScreen = new GameCanvas();
            application.winScreen.addCommand(application.okCommand);
            application.winScreen.setCommandListener(listener);
            tick();
            application.exitForm = new Form(title);
            application.exitForm.append("LOW MEMORY. Unable to access data.");
            application.exitForm.addCommand(application.okCommand);
            application.exitForm.setCommandListener(listener);
            tick();
            application.highScores = new HighScores();
            application.highScores.addCommand(application.okCommand);
            application.highScores.setCommandListener(listener);

            // The fourth menu entry mirrors the current sound setting.
            if (Application.soundOn)
                application.mainMenu.wrapText("New Game\nHigh Scores\nHelp\nSound On\nCredits\nAbout\nExit");
            else
                application.mainMenu.wrapText("New Game\nHigh Scores\nHelp\nSound Off\nCredits\nAbout\nExit");

            tick();
            Application.playSound(0);
            Thread.sleep(300);

            // On a failed store, gameStarted stays false and introScreen is kept.
            if (application.highScores.storeFailed)
            {
                application.display.setCurrent(application.exitForm);
                return;
            }

            application.gameStarted = true;
            application.introScreen = null;
            application.display.setCurrent(application.mainMenu);
        }
        catch (Exception e)
        {
            application.exitApp();
        }
    }
}
