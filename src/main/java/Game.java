/*
 * Owns the game's shared state and its loop: the level, the score, the message and freeze timers,
 * and one ant, fly, background, bird and player plus a one-element nut array, all of which read
 * this state back. run repeats update, wait, repaint and sleep until finished is set. updateGame
 * either counts down the on-screen message or advances the creatures and the player, spawns the
 * bird and nut, and ends the game on a win or when no lives are left. renderFrame draws everything
 * back to front, and showGameOver builds the result form whose name field saveScore later reads.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class Game implements Runnable {
    public boolean finished;
    public Random random;
    public byte level;
    /**
     * While above 0, the ant holds still and no new bird is spawned.
     */
    public int freezeTimer;
    /**
     * Counts down once per update: above 30 the level banner shows, 21 to 30 the key help (level 0
     * only), 11 to 20 the goal text; creatures move only after it reaches 0.
     */
    public int messageTimer;
    public boolean clearScreen;
    public boolean skipHeld;
    public boolean gameOverShown;
    public boolean needsRepaint;
    public int[][] platformRects;
    public byte platformCount;
    /**
     * When set, run skips both updateGame and the repaint but still waits and sleeps.
     */
    public static boolean skipUpdate;
    public int[][] layoutFirst = new int[][]{{1, 24, 28, 29}, {52, 24, 67, 29}, {91, 24, 118, 29}, {24, 56, 51, 61}, {76, 56, 91, 61}, {1, 88, 28, 93}, {52, 88, 67, 93}, {91, 88, 118, 93}};
    public int[][] layoutSecond = new int[][]{{1, 24, 28, 29}, {91, 24, 118, 29}, {33, 56, 88, 61}, {1, 88, 28, 93}, {91, 88, 118, 93}};
    public int[][] layoutThird = new int[][]{{1, 24, 28, 29}, {52, 24, 67, 29}, {91, 24, 118, 29}, {24, 56, 51, 61}, {76, 56, 91, 61}, {43, 88, 86, 93}};
    public int[][] layoutFourth = new int[][]{{10, 24, 25, 29}, {49, 24, 76, 29}, {101, 24, 116, 29}, {24, 56, 51, 61}, {76, 56, 91, 61}, {1, 88, 28, 93}, {75, 88, 118, 93}};
    public int frameDelay;
    public TextField nameField;
    public long score;
    public long pauseStart;
    public long pausedTime;
    public Player player;
    public Ant ant;
    public Fly fly;
    public Background background;
    public Bird item;
    public Nut[] enemies;
    public GameScreen canvas;
    public Application app;

    public Game(Application app) {
        this.random = new Random();
        this.app = app;
        this.nameField = null;
        this.level = 0;
        this.gameOverShown = false;
        this.player = new Player(this);
        this.ant = new Ant(this);
        this.fly = new Fly(this);
        this.background = new Background(this);
        this.item = new Bird(this);
        // There is only one nut, and every loop over enemies is bounded by 1 to match.
        this.enemies = new Nut[1];

        for(int i = 0; i < 1; ++i) {
            this.enemies[i] = new Nut(this);
        }

        // The creatures must exist before newGame runs, because it resets each of them.
        this.newGame();
    }

    public final void saveScore() {
        // A rank of 0 or more means the score enters the table; the typed name is used only after
        // showGameOver has set gameOverShown, and otherwise null is stored.
        int rank = this.app.highScores.findRank(this.score);
        if (rank >= 0) {
            this.app.highScores.insertScore(this.gameOverShown ? this.nameField.getString() : null, this.score);
        }

    }

    public final void render(Graphics g) {
        try {
            // Any exception while drawing is dropped, which leaves that frame partly drawn instead
            // of failing the paint call.
            this.renderFrame(g);
        } catch (Exception e) {
        }

    }

    public final void run() {
        this.needsRepaint = false;
        this.canvas = this.app.gameScreen;
        skipUpdate = false;
        this.canvas.repaint();
        this.finished = false;

        while(!this.finished) {
            // slower ticks while a message is on screen
            if (this.messageTimer > 0) {
                // Ticks are four times longer while a message counts down.
                this.frameDelay = 160;
            } else {
                this.frameDelay = 40;
            }

            if (!skipUpdate) {
                this.updateGame();
            }

            // Blocks until the application's controller lets the loop go on; finished is tested
            // again right after, so a game that ended during the wait stops before repainting.
            this.app.controller.waitOpen(0);
            if (this.finished) {
                return;
            }

            if (this.needsRepaint && !skipUpdate) {
                this.canvas.repaint();
            }

            try {
                if (this.frameDelay > 0) {
                    Thread.sleep(this.frameDelay);
                }
            } catch (InterruptedException e) {
            }
        }

    }

    private final void updateGame() {
        if (this.player != null) {
            this.needsRepaint = true;
            if (this.messageTimer > 0) {
                --this.messageTimer;
                // On level 0, dropSlot is called when the countdown passes 9.
                if (this.messageTimer == 9 && this.level == 0) {
                    this.app.highScores.dropSlot();
                }

                // When canDropSlot is false, the help and goal phases are skipped by jumping
                // straight to 10.
                if (this.messageTimer > 10 && this.messageTimer <= 30 && !this.app.highScores.canDropSlot()) {
                    this.messageTimer = 10;
                }

                // the goal message is shown only on levels 0, 4 and 8
                if (this.messageTimer > 20 && this.messageTimer <= 30) {
                    if (this.level == 4 || this.level == 8) {
                        this.messageTimer = 20;
                    } else if (this.level != 0) {
                        this.messageTimer = 10;
                    }
                }

            } else {
                // Play runs only below level 12 with lives left; the branches below handle every
                // other case.
                if (this.level < 12 && this.player.lives > 0) {
                    // While levelDone is set the creatures stand still, but the player is still
                    // updated.
                    if (!this.player.levelDone) {
                        Ant.updateAnt(this.ant);
                        Fly.advanceStatic(this.fly);
                        Bird.advanceStatic(this.item);

                        for(byte i = 0; i < 1; ++i) {
                            Nut.updateNutOf(this.enemies[i]);
                        }
                    }

                    this.player.update(this.background, this.ant, this.fly, this.item, this.enemies);
                    // Every 50 ticks of the player's age a bird may spawn, only when the last one
                    // is inactive and nothing is frozen.
                    if (this.player.ageTicks >= 50 && !this.player.levelDone) {
                        this.player.ageTicks = 0;
                        if (this.item.frame == 100 && this.freezeTimer == 0) {
                            Bird.spawnStatic(this.item, this.player.lives);
                        }
                    }

                    // Every 100 counts of ageCounter, the first inactive nut (animFrame 100) is
                    // placed; with one nut that is either that nut or none.
                    if (this.player.ageCounter >= 100 && !this.player.levelDone) {
                        this.player.ageCounter = 0;

                        for(int k = 0; k < 1; ++k) {
                            if (this.enemies[k].animFrame == 100) {
                                Nut.placeNutOf(this.enemies[k]);
                                break;
                            }
                        }
                    }

                    Background.idle(this.background);
                } else if (this.level == 12) {
                    this.canvas.suspendGame(true);
                    Application.playSound(8);
                    this.app.display.setCurrent(this.app.winScreen);
                } else if (this.player.lives <= 0) {
                    this.showGameOver();
                }

            }
        }
    }

    /**
     * Synchronized on this Game, it draws back to front so the bird, HUD and overlays end up above
     * the creatures and the background.
     */
    public final synchronized void renderFrame(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL));
        // pause, resume and newGame all set clearScreen, so the first frame after them wipes the
        // whole screen white.
        if (this.clearScreen) {
            g.setColor(16777215);
            g.fillRect(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
            this.clearScreen = false;
        }

        Background.drawBackground(this.background, g);
        Ant.paintAnt(this.ant, g);
        Fly.drawStatic(this.fly, g);

        byte i;
        for(i = 0; i < 1; ++i) {
            Nut.drawNutOf(this.enemies[i], g);
        }

        Player.drawPlayerStatic(this.player, g);
        Bird.drawStatic(this.item, g);
        Player.drawHudStatic(this.player, g);
        String text;
        int x;
        // Draws image 23 centred in the 128 by 118 play area while the level-end timer runs.
        if (this.player.levelEndTimer > 0) {
            g.setClip(0, 0, 128, 118);
            // Centring uses (128 - image width) / 2, e.g. a 60-pixel image starts at x 34.
            g.drawImage(ImageCache.getImage(23), (128 - ImageCache.getImage(23).getWidth()) / 2, (118 - ImageCache.getImage(23).getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        }

        if (this.messageTimer > 10) {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL));
            if (this.messageTimer > 30) {
                text = new StringBuffer().append("Level ").append(this.level + 1).toString();
                // The box is the text width plus 4, centred in 128; e.g. a 40-pixel text gives a
                // 44-wide box at x 42, with the text at x 44.
                x = g.getFont().stringWidth(text) + 4;
                g.setColor(16777215);
                g.setClip((128 - x) / 2, 41, x, 14);
                g.fillRect((128 - x) / 2, 41, x, 14);
                g.setColor(0);
                g.drawRect((128 - x) / 2, 41, x - 1, 13);
                g.drawString(text, (128 - x) / 2 + 2, 43, Graphics.LEFT | Graphics.TOP);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL));
            } else if (this.messageTimer > 20 && this.level == 0) {
                String[] strs = new String[]{"Use the", "<Navigation Keys>", "to move.", "TAP <1>-<3> to jum-pa."};
                // The box is sized to the fourth line's width; each line is then centred by its
                // own width, 10 pixels apart starting at y 33.
                x = g.getFont().stringWidth(strs[3]) + 4;
                g.setColor(16777215);
                g.setClip((128 - x) / 2, 31, x, 45);
                g.fillRect((128 - x) / 2, 31, x, 45);
                g.setColor(0);
                g.drawRect((128 - x) / 2, 31, x - 1, 44);

                for(i = 0; i < 4; ++i) {
                    int titleWidth = g.getFont().stringWidth(strs[i]) + 4;
                    g.drawString(strs[i], (128 - titleWidth) / 2 + 2, 33 + i * 10, Graphics.LEFT | Graphics.TOP);
                }
            } else if (this.messageTimer <= 20 && (this.level == 0 || this.level == 4 || this.level == 8)) {
                text = "";
                if (this.level == 0) {
                    text = "Gather all the FLOWERS!";
                } else if (this.level == 4) {
                    text = "Gather all the SHELLS!";
                } else if (this.level == 8) {
                    text = "Gather all the STARS!";
                }

                x = g.getFont().stringWidth(text) + 4;
                g.setColor(16777215);
                g.setClip((128 - x) / 2, 41, x, 14);
                g.fillRect((128 - x) / 2, 41, x, 14);
                g.setColor(0);
                g.drawRect((128 - x) / 2, 41, x - 1, 13);
                g.drawString(text, (128 - x) / 2 + 2, 43, Graphics.LEFT | Graphics.TOP);
            }
        }

        // The isDead overlay is drawn after every message, so it lies on top.
        if (this.player.isDead()) {
            g.setClip(0, 0, 128, 118);
            g.drawImage(ImageCache.getImage(24), (128 - ImageCache.getImage(24).getWidth()) / 2, (118 - ImageCache.getImage(24).getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        }

        // Cleared so that run does not repaint again until the next update sets it.
        this.needsRepaint = false;
    }

    public final void showGameOver() {
        // ImageCache is emptied before the offscreen image is allocated.
        ImageCache.clearCache();
        int imageWidth = 128;
        int imageHeight = 70;
        Image offscreen = Image.createImage(imageWidth, imageHeight);
        Graphics g = offscreen.getGraphics();
        g.setColor(16777215);
        g.setClip(0, 0, imageWidth, imageHeight);
        g.fillRect(0, 0, imageWidth, imageHeight);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        int h = g.getFont().getHeight();
        g.setColor(16711680);
        // This band is two font rows tall and holds the two title lines, drawn at y 1 and y 1 + h.
        g.fillRect(0, 0, imageWidth, 2 * h);
        g.setColor(16776960);
        g.drawLine(0, 2 * h, imageWidth, 2 * h);
        g.setColor(16777215);
        g.drawString(new StringBuffer().append("Hello Kitty").append(Application.trademarkSymbol).toString(), imageWidth / 2, 1, Graphics.HCENTER | Graphics.TOP);
        g.drawString("Jum-pa Jum-pa", imageWidth / 2, 1 + h, Graphics.HCENTER | Graphics.TOP);
        int yPos = 2 * h + 4;
        Form form;
        // a high score goes to the name entry form
        if (this.app.highScores.findRank(this.score) >= 0) {
            form = this.app.inputForm;
        } else {
            form = this.app.confirmForm;
        }

        // Both forms are reused, so any items left from an earlier game over are removed first.
        while(form.size() > 0) {
            form.delete(0);
        }

        g.setColor(255);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("GAME OVER", imageWidth / 2, yPos, Graphics.HCENTER | Graphics.TOP);
        yPos += h;
        g.drawString(new StringBuffer().append("Score ").append(this.score).append(".").toString(), imageWidth / 2, yPos, Graphics.HCENTER | Graphics.TOP);
        yPos += h;
        if (this.app.highScores.findRank(this.score) >= 0) {
            String scoreStr = "This is the ";
            if (this.app.highScores.findRank(this.score) == 0) {
                scoreStr = new StringBuffer().append(scoreStr).append("#1").toString();
            } else {
                // Rank is zero-based, so rank 2 is shown as #3.
                scoreStr = new StringBuffer().append(scoreStr).append("#").append(this.app.highScores.findRank(this.score) + 1).toString();
            }

            g.drawString(new StringBuffer().append(scoreStr).append(" score!").toString(), imageWidth / 2, yPos, Graphics.HCENTER | Graphics.TOP);
            yPos += h;
            g.drawString("Enter your name", imageWidth / 2, yPos, Graphics.HCENTER | Graphics.TOP);
            // An immutable copy of the offscreen drawing is appended as the form's picture.
            form.append(Image.createImage(offscreen));
            // The name field takes up to 6 characters, is prefilled from getHighlightName, and has
            // constraint 0, which is TextField.ANY.
            this.nameField = new TextField(null, this.app.highScores.getHighlightName(), 6, 0);
            form.append(this.nameField);
        } else {
            g.drawString("Try again!", imageWidth / 2, yPos, Graphics.HCENTER | Graphics.TOP);
            form.append(Image.createImage(offscreen));
        }

        Application.playSound(6);
        this.canvas.suspendGame(true);
        this.app.display.setCurrent(form);
        // saveScore relies on this flag to read the typed name.
        this.gameOverShown = true;
    }

    public final void onKeyDown(int keyCode) {
        if (this.player != null) {
            this.player.keyPressed(keyCode, this.canvas);
        }

        // a key press skips ahead to the next message
        if (this.messageTimer > 10 && keyCode > -14 && !this.skipHeld) {
            // skipHeld makes one press skip a single phase; onKeyUp clears it.
            this.skipHeld = true;
            if (this.messageTimer > 30) {
                // Skipping from the banner goes to 30, where updateGame then applies the level's
                // own phase jumps; without canDropSlot it goes straight to 10.
                if (this.app.highScores.canDropSlot()) {
                    this.messageTimer = 30;
                } else {
                    this.messageTimer = 10;
                }
            } else if (this.messageTimer > 20) {
                if (this.app.highScores.canDropSlot()) {
                    this.messageTimer = 20;
                } else {
                    this.messageTimer = 10;
                }
            } else if (this.messageTimer > 10) {
                this.messageTimer = 10;
            }
        }

    }

    public final void onKeyUp(int keyCode) {
        if (this.player != null) {
            this.player.keyReleased(keyCode, this.canvas);
        }

        // Releasing a key re-arms skipping only while the message still has more than one tick
        // left.
        if (keyCode > -20 && this.messageTimer > 1) {
            this.skipHeld = false;
        }

    }

    public final void pause() {
        this.pauseStart = System.currentTimeMillis();
        this.clearScreen = true;
        this.resetInput();
    }

    public final void resume() {
        if (this.pauseStart != 0L) {
            // A pauseStart of 0 means not paused, so a resume without a pause adds nothing;
            // otherwise the paused span in milliseconds is added.
            this.pausedTime += System.currentTimeMillis() - this.pauseStart;
            this.pauseStart = 0L;
        }

        this.clearScreen = true;
        this.resetInput();
    }

    public final void resetInput() {
        if (this.player != null) {
            // Clearing inputFlags drops any key state the player held before the pause.
            this.player.inputFlags = 0;
        }
    }

    public final void newGame() {
        this.clearScreen = true;
        this.skipHeld = false;
        // 40 gives ten update ticks of the level banner (39 down to 30 after each decrement)
        // before the next phase.
        this.messageTimer = 40;
        this.level = 0;
        this.score = 0L;
        this.gameOverShown = false;
        // Level and lives are set before the resets, since setupAnt and resetBackground pick
        // images and sizes from level.
        this.player.lives = 3;
        Player.resetStatic(this.player);
        Ant.setupAnt(this.ant);
        Fly.initStatic(this.fly);
        Background.resetBackground(this.background);
        // 100 marks the bird and the nut as inactive until the update loop spawns them.
        this.item.frame = 100;

        for(int i = 0; i < 1; ++i) {
            Nut.initNutOf(this.enemies[i]);
            this.enemies[i].animFrame = 100;
        }

        ImageCache.preloadFrames(this.level);
        System.out.println("end of init game");
    }

    private final byte nextRandom(int range, int offset) {
        // Yields offset to offset + range - 1, e.g. range 90 with offset 1 gives 1 to 90; the
        // result is cut to a byte.
        return (byte)(Math.abs(this.random.nextInt()) % range + offset);
    }

    public static int[][] getPlatforms(Game game) {
        // Background reads each row as left, top, right and derives platform widths from them.
        return game.platformRects;
    }

    public static byte randomByte(Game game, int range, int offset) {
        return game.nextRandom(range, offset);
    }
}
