/*
 * Runs the whole application: it starts the background loader, tracks the pause and resume
 * lifecycle, loads and plays the sound clips, and routes every soft-key command to the right
 * screen. The lifecycle methods branch on gameStarted: before it is set they drive the loader
 * thread and the FlagLatch, and after it they pause or resume the shared GameCanvas loop. Every
 * Command, from the forms or forwarded by MenuCanvas through the static instance, ends up in
 * commandAction. commandAction often rewrites the command into another one and lets later blocks
 * handle it. menuState records what to do once high-score entry finishes: 0 for the menu, 1 for a
 * new game, 2 for exit, 3 while a game is in play.
 */
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class Application extends MIDlet implements CommandListener {

    public Display display;
    public AppStarter loader;
    public GameScreen gameScreen;
    public GameCanvas winScreen;
    public SplashScreen introScreen;
    public MenuCanvas helpScreen, aboutScreen;
    public Form confirmForm, inputForm, exitForm;
    public MenuCanvas mainMenu;
    public CreditsScreen creditsScreen;
    public HighScores highScores;
    /**
     * Opened in startApp and shutdownGame, and closed in pauseApp, while the game has not started
     * yet.
     */
    public FlagLatch controller;
    /**
     * Ensures the loader thread is created only once, even though startApp runs again on every
     * resume.
     */
    public boolean threadStarted = false;
    /**
     * Chooses whether the lifecycle methods control the game loop (true) or the loader latch and
     * loader thread (false).
     */
    public boolean gameStarted = false;
    public boolean gameActive = false;
    /**
     * 0 means return to the menu, 1 means start a new game after score entry, 2 means exit after
     * score entry, 3 means a game is being played.
     */
    public int menuState = 0;

    public static char trademarkSymbol = '\u00AE';
    public static String copyrightText = "© 1976, 2003 PLUSHWORKS.\n Acme Games, Acme Mobile and the respective logos are trademarks and/or registered trademarks of Acme Games. All Rights Reserved.\n\n7-19575-73093-8";
    public static String aboutText =
            "Hello Kitty(R) Jum-pa Jum-pa\n" +
            "Version 5.2.2\n" +
            copyrightText;
    public static String helpText =
    " Use the <Left> and <Right> Navigation Keys or <4>, <6> to move to the side. To fly, TAP <1>, <2> or <3>. You may also HOLD the <Up> Navigation Key.\n" +
    " Press <#> to toggle sound on/off.\n" +
    " KITTY and her friends love to play a game that is like \"Tag\". She is trying to collect all the blinking objects by jumping and climbing on the ledges without being tagged. If a friend catches Kitty, she'll lose a turn. ALL objects that blinked at the start of a level must be gathered to move on to the next level.\n" +
    " Kitty can earn more than her original 3 turns, but the limit is 9 at any one time. BONUS ICONS: a HEART gives an extra turn, the SNOWFLAKE means her friends can't touch her for a while, and the FLOWER increases score. A QUESTION MARK is a random bonus.\n" +
    " When Kitty passes all 12 levels, you WIN!\n" +
    " Contact Acme Mobile Support at: support@acme-games.example.";

    /**
     * commandAction compares commands by identity, so MenuCanvas must pass these exact instances.
     */
    public Command
        newGameCommand = new Command("NEW GAME", Command.SCREEN, 1),
        pauseCommand = new Command("Pause", Command.SCREEN, 1),
        exitCommand = new Command("Exit", Command.BACK, 2),
        helpCommand = new Command("Help", Command.BACK, 2),
        cancelCommand = new Command("Cancel", Command.BACK, 2),
        selectCommand = new Command("Select", Command.SCREEN, 1),
        backCommand = new Command("Back", Command.BACK, 2),
        okCommand = new Command("OK", Command.SCREEN, 1);

    /**
     * Set in the constructor; MenuCanvas calls commandAction through it to turn key presses into
     * commands.
     */
    public static Application instance;

    /**
     * Toggled by the Sound menu item; playSound returns at once when it is false.
     */
    public static boolean soundOn = true;

    /**
     * Indexes here match the sounds array, so playSound(i) plays the clip loaded from
     * midiPaths[i]; menu navigation uses index 1.
     */
    public static final String[] midiPaths = {
        "midi/intro.ott", "midi/menu.ott", "midi/eat.ott", "midi/bonus.ott",
        "midi/level.ott", "midi/death.ott", "midi/record.ott", "midi/game_over.ott",
        "midi/win.ott"
    };

    public static Sound sounds[] = new Sound[ midiPaths.length ];

    /**
     * Stopping before play(1) restarts a clip that is already playing instead of overlapping it.
     * Every exception is swallowed, so a sound problem never interrupts the caller.
     */
    public static void playSound(int index) {
        if (!soundOn) return;
        try {
            sounds[ index ].stop();
            sounds[ index ].play(1);
        } catch (Exception e) { }
    }

    /**
     * Copies each resource into memory one byte at a time and wraps the bytes in a Sound of format
     * type 1.
     */
    public final void loadSounds() {
        InputStream    in = null;
        ByteArrayOutputStream out = null;
        int input;


        try {
            // Runs from the last path down to the first. One exception ends the whole loop, so
            // every lower index is left without a Sound.
            for (int i = midiPaths.length - 1; i >= 0; i--) {
                in = this.getClass().getResourceAsStream(midiPaths[i]);


                out = new ByteArrayOutputStream();
                while ((input = in.read()) != -1) {
                    out.write(input);
                }
                in.close();
                out.close();
                sounds[i] = new Sound(out.toByteArray(), 1);
            }
        } catch (Exception e) {
            System.out.println("Engine.loadSounds: " + e);
        }
    }

    /**
     * Handles both the first launch and each resume after pauseApp.
     */
    public final void startApp() throws MIDletStateChangeException {
        if (gameStarted) {
            if (GameCanvas.loopThread != null) GameCanvas.loopThread.paused = false;
            // Clears any key that was held when the pause began, so it is not read as still
            // pressed.
            GameCanvas.lastKey = 0;
            if (gameActive) {
                gameScreen.showGame();
            }
        } else {
            // Before the game starts, resuming reopens the latch that pauseApp closed.
            controller.setOpen(true);
            if (!threadStarted) {
                threadStarted = true;
                Thread loaderThread = new Thread(loader);
                // Minimum priority keeps loading from starving the UI thread.
                loaderThread.setPriority(Thread.MIN_PRIORITY);
                loaderThread.start();
            }
        }
    }

    /**
     * Suspends the game and freezes the repaint loop, or closes the latch if the game has not
     * started yet.
     */
    public final void pauseApp() {
        if (gameStarted) {
            gameScreen.suspendGame(false);
            if (GameCanvas.loopThread != null) GameCanvas.loopThread.paused = true;
        } else {
            controller.setOpen(false);
        }
    }

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        shutdownGame();
    }

    /**
     * Saves the high scores first in both branches. Before the game starts it flags the loader as
     * aborted and opens the latch.
     */
    private final void shutdownGame() {
        if (highScores != null)  highScores.saveScores();


        if (gameStarted) {
            creditsScreen.stopLoop();
            gameScreen.endGame();
        } else {
            loader.aborted = true;
            controller.setOpen(true);
        }
    }

    public final void commandAction(Command cmd, Displayable d) {
      // Pressing OK on the high-score table continues whatever started score entry: state 1
      // becomes a new game, state 2 becomes exit, and any other state returns to the menu.
      if (cmd == okCommand && highScores != null && highScores.isShown()) {
        if (menuState == 0) {
            display.setCurrent(mainMenu);
            return;
        }
        else if (menuState == 1) {
            cmd = newGameCommand;
        } else if (menuState == 2) {
            cmd = exitCommand;
        } else {
            display.setCurrent(mainMenu);
            return;
        }
      }

      // Cancel clears the score, so skipping name entry throws the score away before the pending
      // action in menuState is carried out.
      if (cmd == cancelCommand) {
            gameScreen.game.score = 0L;
            if (inputForm.isShown()) {
                if (menuState == 1) {
                    gameScreen.game.newGame();
                    gameScreen.showGame();
                    menuState = 3;
                }
                else if (menuState == 2) {
                    shutdownGame();
                    notifyDestroyed();
                }
                else {
                    // Returns to the pre-game menu list (no Continue item) unless that list is
                    // already showing.
                    if (!mainMenu.exitMode) {
                        if (soundOn) mainMenu.wrapText("New Game\nHigh Scores\nHelp\nSound On\nCredits\nAbout\nExit");
                        else         mainMenu.wrapText("New Game\nHigh Scores\nHelp\nSound Off\nCredits\nAbout\nExit");
                        mainMenu.exitMode = true;
                    }
                    mainMenu.selected = 0;
                    menuState = 0;
                    display.setCurrent(mainMenu);
                }
                return;
            }
            else
            {
                // Outside the name form, Cancel is ignored while the game-over screen is showing;
                // otherwise it falls through to the later blocks.
                if (gameScreen.game.gameOverShown) return;
            }
      }

      if (cmd == selectCommand) {
          int item = mainMenu.selected;
          // exitMode true means the pre-game list (New Game, High Scores, Help ...); false means
          // the paused list, where index 0 is Continue and Help is replaced by New Game and High
          // Scores moving down one.
          if (mainMenu.exitMode) {
              switch (item) {
                  case 0: cmd = newGameCommand;
                          break;

                  // lastRank of -1 shows the table without a newly entered score.
                  case 1: highScores.lastRank = -1;
                          display.setCurrent(highScores);
                          return;

                  case 2: helpScreen.resetScroll();
                          display.setCurrent(helpScreen);
                          return;

                  // wrapText resets selected to 0, so the selection is set back to 3 to keep the
                  // cursor on the Sound item after the label changes.
                  case 3: if (soundOn) {
                              mainMenu.wrapText("New Game\nHigh Scores\nHelp\nSound Off\nCredits\nAbout\nExit");
                              mainMenu.selected = 3;
                              mainMenu.repaint();
                              soundOn = false;
                          } else {
                              mainMenu.wrapText("New Game\nHigh Scores\nHelp\nSound On\nCredits\nAbout\nExit");
                              mainMenu.selected = 3;
                              mainMenu.repaint();
                              soundOn = true;
                          }
                          break;

                  case 4: creditsScreen.initCredits();
                          display.setCurrent(creditsScreen);
                          return;

                  case 5: aboutScreen.resetScroll();
                          display.setCurrent(aboutScreen);
                          return;

                  case 6: cmd = exitCommand;
                          break;
              }
          } else if (!mainMenu.exitMode) {

              switch (item) {
                  // Continue becomes okCommand, which later reaches the ok/back block and resumes
                  // the game.
                  case 0: cmd = okCommand;
                          break;

                  case 1: cmd = newGameCommand;
                          break;

                  case 2: highScores.lastRank = -1;
                          display.setCurrent(highScores);
                          return;

                  case 3: if (soundOn) {
                              mainMenu.wrapText("Continue\nNew Game\nHigh Scores\nSound Off\nCredits\nAbout\nExit");
                              mainMenu.selected = 3;
                              mainMenu.repaint();
                              soundOn = false;
                          } else {
                              mainMenu.wrapText("Continue\nNew Game\nHigh Scores\nSound On\nCredits\nAbout\nExit");
                              mainMenu.selected = 3;
                              mainMenu.repaint();
                              soundOn = true;
                          }
                          break;

                  case 4: creditsScreen.initCredits();
                          display.setCurrent(creditsScreen);
                          return;

                  case 5: aboutScreen.resetScroll();
                          display.setCurrent(aboutScreen);
                          return;

                  case 6: cmd = exitCommand;
                          break;
              }
          }
      }
      // OK on the confirm form rebuilds the pre-game menu and clears both the selection and
      // menuState.
      if (cmd == okCommand && confirmForm.isShown()) {
          if (soundOn) mainMenu.wrapText("New Game\nHigh Scores\nHelp\nSound On\nCredits\nAbout\nExit");
          else         mainMenu.wrapText("New Game\nHigh Scores\nHelp\nSound Off\nCredits\nAbout\nExit");
          mainMenu.exitMode = true;
          mainMenu.selected = 0;
          menuState = 0;
          display.setCurrent(mainMenu);
          return;
      } else if ((cmd == okCommand && aboutScreen.isShown()) ||
                 (cmd == okCommand && creditsScreen.isShown())) {
          // The about and credits screens both return to the menu with the shared loop detached
          // from its target.
          creditsScreen.resetLoop();
          display.setCurrent(mainMenu);
          return;
      } else if (cmd == okCommand && winScreen != null && winScreen.isShown()) {
          // OK on the win screen leads to the game-over flow, where score entry can happen.
          winScreen.resetLoop();
          gameScreen.game.showGameOver();
          return;
      } else if (cmd == okCommand && exitForm != null && exitForm.isShown()) {
          // OK on the exit form retries the exit; because that form is showing, the save retry
          // below is skipped and the app quits.
          cmd = exitCommand;
      } else if (mainMenu.exitMode && cmd == okCommand && !inputForm.isShown()) {
          display.setCurrent(mainMenu);
          return;
      }

      if (cmd == newGameCommand) {
                // A score that would make the table is entered first: menuState 1 makes the OK on
                // the score table come back here once the name is stored.
                if (highScores.findRank(gameScreen.game.score) >= 0) {
                    menuState = 1;
                    gameScreen.game.showGameOver();
                }
                else {
                    // Once a game exists, the menu switches to the list that offers Continue.
                    if (mainMenu.exitMode) {
                        if (soundOn) mainMenu.wrapText("Continue\nNew Game\nHigh Scores\nSound On\nCredits\nAbout\nExit");
                        else         mainMenu.wrapText("Continue\nNew Game\nHigh Scores\nSound Off\nCredits\nAbout\nExit");
                        mainMenu.exitMode = false;
                    }
                    gameScreen.game.newGame();
                    gameScreen.showGame();
                    menuState = 3;
                }
          return;
      }


      if (cmd == okCommand || cmd == backCommand)
      {
          System.out.println("********03");
          if (inputForm != null && inputForm.isShown())
          {


            System.out.println("********04");
            gameScreen.game.gameOverShown = false;
            // A name made only of spaces or newlines is refused and the form stays up.
            if (gameScreen.game.nameField.getString().replace('\n',' ').trim().length() == 0) {
                return;
            }

            highScores.insertScore(gameScreen.game.nameField.getString(), gameScreen.game.score);
            gameScreen.game.score = 0;

            // States 1 and 2 are kept so the OK on the score table can go on to a new game or
            // exit; state 3 becomes 0 so it returns to the menu.
            if (menuState == 3) {
                menuState = 0;
            }
            if (!mainMenu.exitMode) {
                if (soundOn) mainMenu.wrapText("New Game\nHigh Scores\nHelp\nSound On\nCredits\nAbout\nExit");
                else         mainMenu.wrapText("New Game\nHigh Scores\nHelp\nSound Off\nCredits\nAbout\nExit");
                mainMenu.exitMode = true;
                mainMenu.selected = 0;
            }

            highScores.onResume();
            display.setCurrent(highScores);
            return;
              }
          // Any other OK or Back resumes the game, except while the game-over screen is showing.
          if (gameScreen.game.gameOverShown) return;
          // Any other OK/Back resumes the game
          gameScreen.showGame();
          menuState = 3;
      }

          else if (cmd == helpCommand)
          {
              // The game is suspended before Help covers it.
              gameScreen.suspendGame(true);
              helpScreen.resetScroll();
              display.setCurrent(helpScreen);
          }
          else if (cmd == pauseCommand)
          {
              gameScreen.suspendGame(true);
              // Pausing shows the Continue list but leaves exitMode unchanged.
              if (soundOn) mainMenu.wrapText("Continue\nNew Game\nHigh Scores\nSound On\nCredits\nAbout\nExit");
              else         mainMenu.wrapText("Continue\nNew Game\nHigh Scores\nSound Off\nCredits\nAbout\nExit");
              mainMenu.selected = 0;
              display.setCurrent(mainMenu);
          }
          else if (cmd == exitCommand)
          {
              // A qualifying score is offered for entry first; menuState 2 makes the OK on the
              // score table finish the exit afterwards.
              if (gameStarted && highScores.findRank(gameScreen.game.score) >= 0)
              {
                  menuState = 2;
                  gameScreen.game.showGameOver();
              }
              else
              {
                  // Retries a save that failed earlier. If it fails again the exit form is shown
                  // instead of quitting, and the OK on that form exits without retrying.
                  if (gameStarted && !exitForm.isShown() && highScores.storeFailed)
                  {
                      highScores.saveScores();
                      if (highScores.storeFailed)
                      {
                          display.setCurrent(exitForm);
                          return;
                      }
                  }
                  shutdownGame();
                  notifyDestroyed();
              }
          }
      }

    /**
     * Saves the scores and shuts down before telling the platform that the MIDlet is destroyed.
     */
    public final void exitApp()
    {
        shutdownGame();
        notifyDestroyed();
    }

    public Application()
    {
        // instance is set before any other object is built, so they can reach this MIDlet through
        // it.
        instance = this;
        controller = new FlagLatch(this);
        display = Display.getDisplay(this);
        loader = new AppStarter(this, this);
    }
}
