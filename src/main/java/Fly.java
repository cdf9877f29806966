/*
 * An enemy fly appears from level 2 onward: it first plays a resting animation at a per-level
 * start point, then wanders randomly. init chooses the sprite and size for the level's group of
 * four and calls reset; advance steps the resting frames, then hands control to move. A frame of
 * 100 hides it, and the next move call puts it back at its start unless game.freezeTimer is
 * running.
 */
import javax.microedition.lcdui.Graphics;

public final class Fly {

	public byte[] flyPositions;

	public byte tick;
	public byte width;
	public byte height;
	public byte frame;
	public byte frameThreshold;
	public int spriteId;

	public int posY;
	public int posX;
	public final Game game;

	private final void reset() {
		if (game.level < 2) {

			frame = 100;
		} else {

			tick = 0;
			frame = 0;

			// Start points are read as pairs: level 3 reads indices 6 and 7, giving (60, 55).
			this.posX = flyPositions[2 * game.level];
			this.posY = flyPositions[2 * game.level + 1];
		}
	}

	private final void init() {
		System.out.println("init_Fly");
		if (game.level < 4) {
			spriteId = 15;
		} else if (game.level < 8) {
			spriteId = 20;
		} else {
			spriteId = 18;
		}
		// level/4 selects the size pair: levels 4-7 read indices 2 and 3, giving 15×9.
		this.width = flySizes[2 * (game.level / 4)];
		this.height = flySizes[2 * (game.level / 4) + 1];
		this.reset();
	}

	public byte[] flySizes;

	public Fly(final Game game) {
		this.game = game;

		flyPositions = new byte[]{ // start position (X, Y) per level
		90, 10, 35, 30, 60, 25, 60, 55, //0-3 level
				50, 45, 60, 45, 60, 45, 70, 15, //4-7 level
				90, 10, 35, 30, 60, 25, 60, 55, //8-11 level
		};

		flySizes = new byte[]{ // (W x H) in pixels, per group of four levels
				15, 15, 15, 9, 17, 10,
		};

		frameThreshold = 6;//koliko ima ne kretajucih frameova muve

		this.init();
	}

	private final void draw(final Graphics g) {
		if (frame == 100 || game.messageTimer > 0) {
			return;
		}
		if (frame < frameThreshold) {//ako nije u leteci mode, crtaj nepomicnu 

			// Resting frames come from a 20-pixel-wide strip drawn 4 pixels up and left of the
			// fly's position.
			g.setClip(posX - 4, posY - 4, 20, 20);
			g.drawImage(ImageCache.getImage(25), posX - 4 - 20 * frame, posY - 4,
					Graphics.LEFT | Graphics.TOP);
			return;
		}
		// When the fly is partly off the left or top edge, the clip starts at 0 and shrinks by the
		// overhang.
		g.setClip(posX >= 0 ? posX : 0, posY >= 0 ? posY : 0,
				posX >= 0 ? width : width + posX,
				posY >= 0 ? height : height + posY);
		g.drawImage(ImageCache.getImage(spriteId), posX - width * (frame
				- frameThreshold), posY, Graphics.LEFT | Graphics.TOP);

	}

	private final void advance() {
		if (game.level < 2) {
			return;
		}
		// tick only matters for the resting frames; once flying, move runs every tick.
		tick++;
		if (frame < frameThreshold) {// step the resting animation every 4 ticks

			if (tick == 4) {
				tick = 0;
				frame++;
			}
		} else {//sve ostalo oznacava samu muvu

			move();
		}

	}

	private final void move() {
		if (game.freezeTimer > 0) {
			return;
		}
		if (frame == 100) {
			reset();
			return;
		}
		byte number = Game.randomByte(game, 8, 0);//OD 0 DO 8 exclusive
		// direction:
		// 0,1 -> up-right
		// 2,3 -> down-right
		// 4,5 -> down-left
		// 6,7 -> up-left
		if (number >= 0 && number < 4) {
			// Moving right alternates frames frameThreshold+2 and +3, and moving left alternates
			// frameThreshold and +1.
			posX += 2;
			if (frame == frameThreshold + 2) {
				frame++;
			} else {
				frame = frameThreshold;
				frame += 2;
			}
		}
		if (number >= 4 && number < 8) {
			posX -= 2;
			if (frame == frameThreshold) {
				frame++;
			} else {
				frame = frameThreshold;
			}
		}
		if (number == 0 || number == 1 || number == 6 || number == 7) {
			posY--;
		}
		// Downward steps stop once the fly's bottom is one pixel above y 118.
		if (number > 1 && number < 6 && posY < 118 - this.height - 1) {
			posY++;
		}
		// Leaving the screen puts the fly back to resting at its start point.
		if (posY <= -height + 1 || posY > 118 || posX <= -width + 1
				|| posX > 128 || frame == 100) {
			reset();
		}
	}

	public static void resetStatic(Fly f) {
		f.reset();
	}

	public static void initStatic(Fly f) {
		f.init();
	}

	public static void advanceStatic(Fly f) {
		f.advance();
	}

	public static void drawStatic(Fly f, Graphics g) {
		f.draw(g);
	}

}
