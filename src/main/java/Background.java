/*
 * Holds the play area's scenery: 20 collectable tiles on a 5 by 4 grid, each with a state byte,
 * plus backdrop, tile and ground images chosen by level group. reset rerolls the tile states, lays
 * out their positions and picks the images. paint draws the backdrop, then platforms read from
 * Game.getPlatforms, then every tile whose state is above 0. Game calls it through the static
 * wrappers.
 */
import javax.microedition.lcdui.Graphics;

public class Background {
    public final Game game;
    public int takenCount;
    /**
     * Per tile: 0 means not drawn, while 1 or 2 selects the 12-pixel cell of the tile image.
     */
    public byte[] tileStates;
    public byte[] takenTiles;
    public int[] tilePositions;
    public byte tileCount;
    public byte tilesLeft;
    public int backdropImage;
    public int tileImage;
    public int groundImage;

    public Background(Game game) {
        this.game = game;
        System.out.println("CBackground");
        this.tileStates = new byte[20];
        this.takenTiles = new byte[20];
        this.tilePositions = new int[40];
        reset();
    }

    private final void reset() {
        System.gc();
        this.takenCount = 0;
        this.tileCount = 5 * 4;
        this.tilesLeft = this.tileCount;

        // every tile starts on a random frame (1 or 2)
        for(int i = 0; i < this.tileCount; ++i) {
            // randomByte(2, 0) yields 0 or 1, so every state starts at 1 or 2.
            this.tileStates[i] = (byte)(Game.randomByte(this.game, 2, 0) + 1);
        }

        this.layoutTiles();
        if (this.game.level < 4) {
            this.backdropImage = 12;
            this.tileImage = 4;
            this.groundImage = 11;
        } else if (this.game.level < 8) {
            this.backdropImage = 13;
            this.tileImage = 5;
            this.groundImage = 11;
        } else {
            this.backdropImage = 14;
            this.tileImage = 6;
            this.groundImage = 26;
        }
    }

    private final void paint(Graphics g) {
        g.setClip(0, 0, 128, 118);
        // during the last ticks of the message timer the tiles blink
        if (this.game.messageTimer >= 10 || this.game.messageTimer % 3 != 1) {
            g.drawImage(ImageCache.getImage(this.backdropImage), 0, 0, Graphics.LEFT | Graphics.TOP);
            this.drawPlatforms(g);

            for(int i = 0; i < this.tileCount; ++i) {
                if (this.tileStates[i] > 0) {
                    g.setClip(this.tilePositions[i * 2], this.tilePositions[i * 2 + 1], 12, 12);
                    // A state of 2 shifts the image left by 12 so its second cell falls inside the
                    // 12 by 12 clip.
                    g.drawImage(ImageCache.getImage(this.tileImage), this.tilePositions[i * 2] - 12 * (this.tileStates[i] - 1), this.tilePositions[i * 2 + 1], Graphics.LEFT | Graphics.TOP);
                }
            }
        } else {
            g.drawImage(ImageCache.getImage(this.backdropImage), 0, 0, Graphics.LEFT | Graphics.TOP);
            this.drawPlatforms(g);
        }

    }

    private final void drawPlatforms(Graphics g) {
        for(int i = 0; i < this.game.platformCount; ++i) {
            // Rows are read as left, top, right, and the width is inclusive, so {1, 24, 28, 29}
            // gives 28.
            byte w = (byte)(Game.getPlatforms(this.game)[i][2] - Game.getPlatforms(this.game)[i][0] + 1);
            // Ground is drawn only for the widths tested below; each piece is framed by a clip
            // that starts one pixel above the top and is 11 high.
            if (w == 44 || w == 16) {
                g.setClip(Game.getPlatforms(this.game)[i][0], Game.getPlatforms(this.game)[i][1] - 1, w, 11);
                g.drawImage(ImageCache.getImage(this.groundImage), Game.getPlatforms(this.game)[i][0], Game.getPlatforms(this.game)[i][1], Graphics.LEFT | Graphics.TOP);
            }

            // A 32-wide platform is drawn as two 16-wide halves, each showing the start of the
            // ground image.
            if (w == 32) {
                g.setClip(Game.getPlatforms(this.game)[i][0], Game.getPlatforms(this.game)[i][1] - 1, w / 2, 11);
                g.drawImage(ImageCache.getImage(this.groundImage), Game.getPlatforms(this.game)[i][0], Game.getPlatforms(this.game)[i][1], Graphics.LEFT | Graphics.TOP);
                g.setClip(Game.getPlatforms(this.game)[i][0] + w / 2, Game.getPlatforms(this.game)[i][1] - 1, w / 2, 11);
                g.drawImage(ImageCache.getImage(this.groundImage), Game.getPlatforms(this.game)[i][0] + w / 2, Game.getPlatforms(this.game)[i][1], Graphics.LEFT | Graphics.TOP);
            }

            // For 28-wide platforms the image is shifted 16 to the left, so the clip shows its
            // columns 16 to 43.
            if (w == 28) {
                g.setClip(Game.getPlatforms(this.game)[i][0], Game.getPlatforms(this.game)[i][1] - 1, w, 11);
                g.drawImage(ImageCache.getImage(this.groundImage), Game.getPlatforms(this.game)[i][0] - 16, Game.getPlatforms(this.game)[i][1], Graphics.LEFT | Graphics.TOP);
            }

            // A 56-wide platform is drawn as two of these 28-pixel pieces side by side.
            if (w == 56) {
                g.setClip(Game.getPlatforms(this.game)[i][0], Game.getPlatforms(this.game)[i][1] - 1, w, 11);
                g.drawImage(ImageCache.getImage(this.groundImage), Game.getPlatforms(this.game)[i][0] - 16, Game.getPlatforms(this.game)[i][1], Graphics.LEFT | Graphics.TOP);
                g.setClip(Game.getPlatforms(this.game)[i][0] + 28, Game.getPlatforms(this.game)[i][1] - 1, w, 11);
                g.drawImage(ImageCache.getImage(this.groundImage), Game.getPlatforms(this.game)[i][0] - 16 + 28, Game.getPlatforms(this.game)[i][1], Graphics.LEFT | Graphics.TOP);
            }
        }

    }

    private final void layoutTiles() {
        // 5 columns by 4 rows, stored as x/y pairs
        for(int i = 0; i < 5; ++i) {
            for(int j = 0; j < 4; ++j) {
                // Columns step 25 pixels from x 3 and rows step 31 from y 7, so tile 7 (row 1,
                // column 2) sits at 53, 38.
                this.tilePositions[(j * 5 + i) * 2] = 3 + i * (12 + 13);
                this.tilePositions[(j * 5 + i) * 2 + 1] = 7 + j * (12 + 19);
            }
        }

    }

    public static void resetBackground(Background background) {
        background.reset();
    }

    /**
     * Game calls this on each active update tick; its body is empty.
     */
    public static void idle(Background b) {
    }

    public static void drawBackground(Background background, Graphics g) {
        background.paint(g);
    }
}
