/*
 * A bonus bird drifts diagonally across the 127×118 play area, bouncing off its edges and off the
 * level's platforms. spawn activates it at the top edge with a random kind, advance moves and
 * animates it one step per tick unless game.freezeTimer is running, and draw clips one 16×16 cell
 * from its sprite strip. A frame of 100 marks the bird as inactive, so advance and draw skip it.
 */
import javax.microedition.lcdui.Graphics;

//bird mora imati 'tip' odnosno vrstu ptice
public class Bird {

	public byte kind;
	/**
	 * Diagonal heading as applied in advance: 1 up-right, 2 down-right, 3 down-left, 4 up-left.
	 */
	public byte direction;
	public byte frame;
	public byte tick;
	public byte maxFrame;
	public byte delay;
	public int spriteId;

	public int posY;
	public int posX;
	public final Game game;

	public Bird(final Game game) {
		this.game = game;
		this.frame = 100;
		this.delay = 15;
	}

	/**
	 * Picks a position and kind only while delay is above 0, so each delay unit allows one more
	 * spawn. Kind odds out of 8: 1 for score, 3 for life (freeze instead once lives reaches 10), 3
	 * for freeze, and 1 for kind 3, which is decided on pickup.
	 */
	private final void spawn(byte lives) {
		if (delay > 0) {
			delay--;
			posX = Game.randomByte(game, 95, 1);
			posY = 0;
			direction = Game.randomByte(game, 4, 1);
			final byte rand = Game.randomByte(game, 8, 0);
			if (rand == 0) {
				kind = 1;
			} else if (rand < 4) {
				if (lives < 10) {
					kind = 0;
				} else {
					kind = 2;
				}
			} else if (rand < 7) {
				kind = 2;
			} else {
				kind = 3;
			}
			// Each kind has its own image, and maxFrame = 3*kind makes frame%3 start at 0: kind 2
			// gives frames 6, 7, 8, drawn at strip offsets 0, 16, 32.
			spriteId = 0 + kind;
			maxFrame = (byte) (3 * kind);
			frame = maxFrame;
		}
	}

	private final void draw(final Graphics g) {
		if (frame == 100) {
			return;
		}
		g.setClip(posX, posY, 16, 16);
		g.drawImage(ImageCache.getImage(spriteId), posX - 16 * (frame % 3), posY, Graphics.LEFT | Graphics.TOP);

	}

	private final void advance() {
		if (frame == 100) {
			return;
		}
		if (game.freezeTimer > 0) {
			return;
		}

		tick++;
		if (tick < 1) {
			return;
		}
		tick = 0;
		frame++;
		// Sends the frame back after three steps, so the animation loops within
		// maxFrame..maxFrame+2.
		if (frame - maxFrame > 2) {
			frame = maxFrame;
		}
		boolean hitwall = false;
		boolean hitfloor = false;
		if (direction <= 2) {
			++posX;
		} else {
			--posX;
		}
		if (direction == 2 || direction == 3) {
			++posY;
		} else {
			--posY;
		}
		// The clamp values 111 and 102 below are the right and bottom limits minus the 16-pixel
		// size, so a bounce leaves the bird fully inside.
		if (posX + 16 > 127 || posX < 0) {
			hitwall = true;
		}
		if (posY + 16 > 118 || posY < 0) {
			hitfloor = true;
		}
		// At a corner both axes reverse, sending the bird back the way it came.
		if (hitwall && hitfloor) {
			if (direction == 1) {
				posX = 111;
				posY = 0;
				direction = 3;
			} else if (direction == 2) {
				posX = 111;
				posY = 102;
				direction = 4;
			} else if (direction == 3) {
				posX = 0;
				posY = 102;
				direction = 1;
			} else {
				posX = 0;
				posY = 0;
				direction = 2;
			}
		} else if (hitwall) {
			if (direction == 1) {
				posX = 111;
				direction = 4;
			} else if (direction == 2) {
				posX = 111;
				direction = 3;
			} else if (direction == 3) {
				posX = 0;
				direction = 2;
			} else {
				posX = 0;
				direction = 1;
			}
		} else if (hitfloor) {
			if (direction == 1) {
				posY = 0;
				direction = 2;
			} else if (direction == 2) {
				posY = 102;
				direction = 1;
			} else if (direction == 3) {
				posY = 102;
				direction = 4;
			} else {
				posY = 0;
				direction = 3;
			}
		} else {
			// Platform bounces are checked only on ticks where no screen edge was hit.
			avoidPlatforms();
		}

	}

	/**
	 * Platform rows read {left, top, right, bottom}. For each overlapped platform, one-pixel
	 * checks tell whether the bird struck a face from above or below, or from the side. For
	 * example, moving up-right with posX+15 past the left edge means it came from below, so it is
	 * placed under the platform and turned down-right; otherwise it is set left of it and turned
	 * up-left.
	 */
	private final void avoidPlatforms() {
		for (int i = 0; i < game.platformCount; i++) {
			{
				if (posX + 16 > Game.getPlatforms(game)[i][0]
						&& posX < Game.getPlatforms(game)[i][2]
						&& posY + 16 > Game.getPlatforms(game)[i][1]
						&& posY < Game.getPlatforms(game)[i][3]) {
					switch (direction) {
					case 1:
						if (posX + 15 > Game.getPlatforms(game)[i][0]) {
							posY = Game.getPlatforms(game)[i][3];
							direction = 2;
						} else {
							posX = Game.getPlatforms(game)[i][0] - 16;
							direction = 4;
						}
						break;
					case 2:
						if (posX + 15 > Game.getPlatforms(game)[i][0]) {
							posY = Game.getPlatforms(game)[i][1] - 16;
							direction = 1;
						} else {
							posX = Game.getPlatforms(game)[i][0] - 16;
							direction = 3;
						}
						break;
					case 3:
						if (posX + 1 < Game.getPlatforms(game)[i][2]) {
							posY = Game.getPlatforms(game)[i][1] - 16;
							direction = 4;
						} else {
							posX = Game.getPlatforms(game)[i][2];
							direction = 2;
						}
						break;
					case 4:
						if (posX + 1 < Game.getPlatforms(game)[i][2]) {
							posY = Game.getPlatforms(game)[i][3];
							direction = 3;
						} else {
							posX = Game.getPlatforms(game)[i][2];
							direction = 1;
						}
					}
				}
			}

		}
	}

	public static void advanceStatic(Bird b) {
		b.advance();
	}

	public static void spawnStatic(Bird b, byte lives) {
		b.spawn(lives);
	}

	public static void drawStatic(Bird b, Graphics g) {
		b.draw(g);
	}

}
