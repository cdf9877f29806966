/*
 * Drives one moving ant sprite whose image, frame size, speed and entry point depend on
 * Game.level. setup picks the image and frame size for the level's group of four and then calls
 * reset. update steps the ant left and cycles its frames on each tick that is not frozen, and
 * paint draws one cell of a horizontal image strip. Game reaches all of these through the static
 * wrappers.
 */
import javax.microedition.lcdui.Graphics;

public final class Ant {
    public int x;
    public int y;
    public byte frame;
    public byte animTimer;
    public byte bounce;
    public int imageId;
    public int[] frameSizes;
    public byte frameCount;
    public int frameWidth;
    public int frameHeight;
    public final Game game;

    public Ant(Game game) {
        this.game = game;
        // Width and height pairs, one pair per group of four levels: setup reads index level / 4 *
        // 2, so levels 4 to 7 use 39 by 17.
        this.frameSizes = new int[]{28, 20, 39, 17, 18, 12};
        setup();
    }

    private final void reset() {
        // frame 100 marks the ant as inactive
        if (this.game.level < 4) {
            this.frame = 100;
        } else {
            this.x = 128;
            if (this.game.level < 8) {
                // Stands the ant on the bottom of the 118-pixel play area, e.g. 118 - 17 = 101 on
                // levels 4 to 7.
                this.y = 118 - this.frameHeight;
            } else {
                // From level 8 it enters at a random height from 1 to 90.
                this.y = Game.randomByte(this.game, 90, 1);
            }

            this.bounce = 0;
            this.animTimer = 0;
            this.frame = 0;
        }
    }

    private final void setup() {
        System.out.println("init_ant");
        if (this.game.level < 8) {
            this.imageId = 22;
        } else {
            this.imageId = 17;
        }

        this.frameWidth = this.frameSizes[this.game.level / 4 * 2];
        this.frameHeight = this.frameSizes[this.game.level / 4 * 2 + 1];
        if (this.game.level < 8) {
            this.frameCount = 4;
        } else {
            this.frameCount = 3;
        }

        this.reset();
    }

    private final void paint(Graphics g) {
        if (this.frame != 100 && this.game.level >= 4) {
            if (this.x >= 0) {
                g.setClip(this.x, this.y, this.frameWidth, this.frameHeight);
            } else {
                // Once the ant crosses the left edge the clip starts at 0 and narrows, e.g. x =
                // -10 with width 39 leaves 29 visible columns.
                g.setClip(0, this.y, this.frameWidth + this.x, this.frameHeight);
            }

            // Shifting the strip left by frameWidth times (frame - bounce) brings the wanted cell
            // under the clip; a bounce of 2 on the last frame shows cell 1 again.
            g.drawImage(ImageCache.getImage(this.imageId), this.x - this.frameWidth * (this.frame - this.bounce), this.y, Graphics.LEFT | Graphics.TOP);
        }

    }

    private final void update() {
        if (this.game.freezeTimer <= 0 && this.game.level != 0) {
            // An inactive ant is respawned on the next tick that is not frozen.
            if (this.frame == 100 && this.game.level != 0) {
                this.reset();
            } else {
                ++this.animTimer;
                // The timer is incremented just before this check, so the ant moves and animates
                // on every tick that reaches here.
                if (this.animTimer >= 1) {
                    this.animTimer = 0;
                    if (this.game.level < 8) {
                        --this.x;
                    } else {
                        this.x -= 2;
                    }

                    this.frame = (byte)((this.frame + 1) % this.frameCount);
                    if (this.game.level > 3 && this.game.level < 8 && this.frame + 1 == this.frameCount) {
                        this.bounce = 2;
                    } else {
                        this.bounce = 0;
                    }

                    // Once it is fully past the left edge, reset brings it back at x = 128.
                    if (this.x < -this.frameWidth) {
                        this.reset();
                    }
                }

            }
        }
    }

    public static void resetAnt(Ant e) {
        e.reset();
    }

    public static void setupAnt(Ant e) {
        e.setup();
    }

    public static void updateAnt(Ant e) {
        e.update();
    }

    public static void paintAnt(Ant e, Graphics g) {
        e.paint(g);
    }
}
