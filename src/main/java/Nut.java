import javax.microedition.lcdui.Graphics;

/**
 * Nut sprite.
 * Manages nut spawning, movement, physics, and rendering.
 */
public class Nut {

    // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------

    // The game this nut belongs to. Used to access game state (level, platforms, etc.).
    public final Game game;

    // Physics and spawn configuration arrays.
    // nutPositions: 12 pairs of (x, y) spawn coordinates indexed by level.
    // nutSizes: 3 pairs of (width, height) for the nut bounding box indexed by level/4.
    public byte[] nutPositions;
    public byte[] nutSizes;

    // Current pixel position of the nut on screen (may be negative when off-screen).
    public int nutX;
    public int nutY;

    // Current pixel size of the nut sprite.
    public byte nutWidth;
    public byte nutHeight;

    // Current animation frame; frames below animThreshold are the spawn animation,
    // the others are walking frames. Special value 100 means no active nut.
    public byte animFrame;

    // Index threshold between spawn animation frames and walking animation frames.
    // animFrame < animThreshold → spawning; >= animThreshold → walking.
    public byte animThreshold;

    // Tick counter used to pace animation and movement updates.
    public byte tickCounter;

    // Movement direction: 0 = falling, 1 = moving right, otherwise moving left.
    public byte direction;

    // Atlas image index used for the nut's current visual tier.
    public int imageId;

    public Nut(Game game) {
        this.game = game;

        // Indexed by 2*level, so 12 levels need 24 bytes; level 0 entries are unused.
        nutPositions = new byte[]{0x3C, 0x19, 0x23, 30, 0x46, 0x46, 0x3C, 0x37, 0x32, 0x0A, 0x3C, 0x19, 60, 0x0A, 0x37, 0x23, 0x32, 0x05, 0x3C, 0x0A, 0x46, 0x05, 0x3C, 0x05};
        // Indexed by level/4, so levels 12 and above would read past the end.
        nutSizes     = new byte[]{0x10, 0x10, 0x12, 15, 0x14, 0x14};
        animThreshold = 6;
        animFrame     = 100;
    }

    // -------------------------------------------------------------------------
    // Private methods
    // -------------------------------------------------------------------------

    private final void placeNut() {
        if (game.level == 0) {
            // No nut on level 0.
            animFrame = 100;
        } else {
            // Byte values above 127 would turn negative here.
            nutX      = nutPositions[2 * game.level];
            nutY      = nutPositions[2 * game.level + 1];
            direction = 0;
            tickCounter = 0;
            animFrame = 0;
        }
    }

    private final void initNut() {
        System.out.println("init_Nuts");

        // Select the sprite strip for the level's tier.
        if (game.level < 4) {
            imageId = 16;
        } else if (game.level < 8) {
            imageId = 21;
        } else {
            imageId = 19;
        }

        // Each group of four levels shares one nut size.
        nutWidth  = nutSizes[2 * (game.level / 4)];
        nutHeight = nutSizes[2 * (game.level / 4) + 1];

        placeNut();
    }

    private final void drawNut(Graphics g) {
        // Do not draw if there is no active nut or the message timer is running.
        if (animFrame == 100 || game.messageTimer > 0) {
            return;
        }

        if (animFrame < animThreshold) {
            // Spawn animation: 20-pixel frames from image 25.
            g.setClip(nutX - 4, nutY - 4, 20, 20);
            // Spawn frames sit side by side in a strip 20 pixels apart; the clip shows only the
            // current one.
            g.drawImage(ImageCache.getImage(25), nutX - 4 - 20 * animFrame, nutY - 4, Graphics.LEFT | Graphics.TOP);
        } else {
            // Walking animation: frames from the tier's sprite strip.
            if (nutX >= 0) {
                g.setClip(nutX, nutY, nutWidth, nutHeight);
            } else {
                // On-screen portion only; nutX is negative so width shrinks.
                g.setClip(0, nutY, nutWidth + nutX, nutHeight);
            }
            // Walking frames are nutWidth apart, counted from animThreshold.
            g.drawImage(ImageCache.getImage(imageId), nutX - nutWidth * (animFrame - animThreshold), nutY, Graphics.LEFT | Graphics.TOP);
        }
    }

    private final void updateNut() {
        // Nothing to update if there is no active nut.
        if (animFrame == 100) {
            return;
        }

        tickCounter++;

        // --- Spawn phase ---
        if (animFrame < animThreshold) {
            // Each spawn frame lasts 4 ticks, so six frames take 24 ticks.
            if (tickCounter == 4) {
                tickCounter = 0;
                animFrame++;
            }
            return;
        }

        // --- Walking/falling phase ---
        if (tickCounter < 1) {
            return;
        }
        tickCounter = 0;

        // Do not move the nut while the freeze timer is running.
        if (game.freezeTimer > 0) {
            return;
        }

        // Pick a random direction for this tick using the game's RNG.
        byte randomDir = Game.randomByte(game, 2, 1);
        if (direction == 0) {
            // Gravity: drop the nut downward each tick.
            nutY += 4;
            animFrame = animThreshold;
        }

        boolean onBlock = collidesWithBlock();

        // Transition from falling to random direction when landing on a block.
        if (onBlock && direction == 0) {
            direction = randomDir;
        }

        // Levels 0-3: keep falling until the nut reaches the floor.
        if (game.level < 4 && !onBlock && nutY < 0x76 - nutHeight) {
            direction = 0;
        }

        // Levels 4-11: keep falling until the nut reaches the floor.
        if (game.level > 3 && game.level < 0xC && !onBlock && nutY < 0x76 - nutHeight) {
            direction = 0;
        }

        // Resume horizontal walking if the nut lands on the floor for levels 0-3.
        if (game.level < 4 && nutY > 0x76 - nutHeight - 1 && direction == 0) {
            direction = randomDir;
        }

        // Resume horizontal walking if the nut lands on the floor for levels 4-11.
        if (game.level > 3 && game.level < 0xC && nutY > 0x76 - nutHeight - 1 && direction == 0) {
            direction = randomDir;
        }

        // Horizontal walking animation and movement.
        if (direction != 0) {
            if (direction == 1) {
                // Moving right: advance one pixel and cycle walking frames.
                nutX++;
                if (game.level < 4) {
                    // Levels 0-3: frames 10-12.
                    if (animFrame > 9 && animFrame < 0xC) {
                        animFrame++;
                    } else {
                        animFrame = 10;
                    }
                } else if (game.level < 8) {
                    // Levels 4-7: cycle from animThreshold.
                    if (animFrame < 7) {
                        animFrame++;
                    } else {
                        animFrame = animThreshold;
                    }
                } else if (game.level < 0xC) {
                    // Levels 8-11: two extra pixels per step.
                    nutX += 2;
                    if (animFrame < 9) {
                        animFrame++;
                    } else {
                        animFrame = 7;
                    }
                }
            } else {
                // Moving left: step one pixel left and cycle walking frames.
                nutX--;
                if (game.level < 4) {
                    // Levels 0-3
                    if (animFrame < 9) {
                        animFrame++;
                    } else {
                        animFrame = 7;
                    }
                } else if (game.level < 8) {
                    // Levels 4-7
                    if (animFrame < 7) {
                        animFrame++;
                    } else {
                        animFrame = animThreshold;
                    }
                } else if (game.level < 0xC) {
                    // Levels 8-11: two extra pixels per step.
                    nutX -= 2;
                    if (animFrame > 9 && animFrame < 0xC) {
                        animFrame++;
                    } else {
                        animFrame = 10;
                    }
                }
            }
        }

        // Clamp vertical position so the nut stays above the floor.
        if (nutY > 0x76 - nutHeight - 1) {
            nutY = 0x76 - nutHeight;
        }

        // Despawn the nut when it has walked off either side of the screen.
        if (nutX < -nutWidth / 2 + 1 || nutX + nutWidth / 2 > 0x80) {
            // Despawns once more than half the nut is off either edge of the 128-pixel width.
            animFrame = 100;
        }
    }

    private final boolean collidesWithBlock() {
        for (int i = 0; i < game.platformCount; i++) {
            // Overlap test with platform rectangles [x1,y1,x2,y2] and one pixel of tolerance
            // below.
            if (nutX + nutWidth - 1 > Game.getPlatforms(game)[i][0]
                    && nutX + 1        < Game.getPlatforms(game)[i][2]
                    && nutY + nutHeight + 1 > Game.getPlatforms(game)[i][1]
                    && nutY             < Game.getPlatforms(game)[i][3]) {
                // Snap nut to sit on top of the platform.
                nutY = Game.getPlatforms(game)[i][1] - nutHeight;
                return true;
            }
        }
        return false;
    }

    // -------------------------------------------------------------------------
    // Static accessors
    // -------------------------------------------------------------------------

    public static void placeNutOf(Nut n)               { n.placeNut(); }
    public static void initNutOf(Nut n)                { n.initNut(); }
    public static void updateNutOf(Nut n)              { n.updateNut(); }
    public static void drawNutOf(Nut n, Graphics g)    { n.drawNut(g); }
}
