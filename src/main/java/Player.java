/*
 * Drives the player character. keyPressed and keyReleased turn keys into bits of inputFlags, and
 * update, run once per tick, counts down timers, plays the death sequence, applies jump physics
 * and walking, resolves platforms, then tests contacts with the bird, ant, fly, nut and tiles.
 * Much of the state lives on Game and is shared with other actors: score, freezeTimer, level, and
 * the platform layout that reset installs and Bird also reads. Clearing every tile sets levelDone,
 * and a short hold later nextLevel loads the following level and reinitialises the actors.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Player {
	public final Game game;
	public byte frame;
	public byte facing;
	public byte lives;
	public boolean levelDone;
	public byte comboTimer;
	public byte levelEndTimer;// delay before moving on to the next level
	/**
	 * Positive values move up and negative down; 0 means resting on the floor or a platform, which
	 * is why 1 jumps straight to -1 in update.
	 */
	public byte velocityY;
	/**
	 * Height climbed in the current rise; nonzero also tells checkPlatforms the player is still
	 * rising.
	 */
	public byte jumpTimer;
	public int posY;
	public int posX;
	/**
	 * Bit 0x1 is jump, 0x2 right and 0x4 left, set and cleared by the key handlers.
	 */
	public byte inputFlags;
	/**
	 * Stays 1 while the jump key is held from a jump already started, so holding it does not jump
	 * again.
	 */
	public byte jumpHeld;
	public byte hitFlickerTicks;
	public byte bonusTimer;
	public byte scoreFlashTimer;
	public int ageTicks;
	public int ageCounter;
	public byte jumpLimit;
	public Player(final Game game) {
		this.game = game;
		// reset below replaces this grid with the layout for the current level.
		game.platformRects = new int[7][4];
		// The HUD shows lives-1, so 3 displays as 2 spare lives.
		lives = 3;
		reset();
	}

	private final void reset() {
		// Levels share one of four layouts by level mod 4: level 6 uses layoutThird with 6
		// platforms.
		switch (game.level) {
		case 0:
		case 4:
		case 8:
			game.platformCount = 7;
			game.platformRects = game.layoutFirst;

			break;
		case 1:
		case 5:
		case 9:
			game.platformCount = 5;
			game.platformRects = game.layoutSecond;

			break;
		case 2:
		case 6:
		case 10:
			game.platformCount = 6;
			game.platformRects = game.layoutThird;

			break;
		case 3:
		case 7:
		case 11:
			game.platformCount = 7;
			game.platformRects = game.layoutFourth;

			break;

		}
		hitFlickerTicks = 6;
		jumpLimit = 60;
		levelDone = false;

		levelEndTimer = 0;
		bonusTimer = 0;
		scoreFlashTimer = 0;
		comboTimer = 0;
		game.freezeTimer = 0;
		ageTicks = 0;
		ageCounter = 0;
		// 98 is the floor: 118 minus the 20-pixel sprite height.
		posX = 1;
		posY = 98;
		velocityY = 0;
		jumpTimer = 0;
		// Frame 6 is standing still, and facing reuses the same values to steer the walk cycles.
		facing = (frame = 6);

		inputFlags = 0;
		jumpHeld = 0;

	}

	private final void drawPlayer(final Graphics g) {

		g.setClip(posX, posY, 20, 20);
		// Each sheet holds 7 frames of 20 pixels, so frame 13 is image 9, column 6.
		g.drawImage(ImageCache.getImage(8 + frame / 7), posX - 20 * (frame % 7), posY, Graphics.LEFT | Graphics.TOP);

	}

	public final boolean isDead() {
		// On the last life the death animation already counts as dead, so the HUD shows 0 lives
		// during it.
		return (lives == 1 && frame >= 13) || lives <= 0;
	}

	private final void drawHud(final Graphics g) {
		final int hudY = 118;
		final int left = 40;
		g.setColor(16777215);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL));
		// Thousands followed by three zero-padded digits: 57 renders as 0057 and 12345 as 12345.
		String score = "" + game.score / 1000L
				+ (game.score % 1000L / 100L)
				+ (game.score % 1000L % 100L / 10L)
				+ (game.score % 1000L % 100L % 10L);
		g.setClip(0, hudY, 128, 11);
		g.fillRect(0, hudY, 128, 11);
		g.setColor(0x000000);
		// While a bonus timer runs, +50 shows when scoreFlashTimer is not a multiple of 3, else
		// +20 if comboTimer is not; otherwise nothing is drawn, so the bonus text blinks.
		if ((scoreFlashTimer == 0 && comboTimer == 0) || levelEndTimer > 0) {
			g.drawString(score, left, hudY + 1, Graphics.LEFT | Graphics.TOP);
		} else if (scoreFlashTimer % 3 != 0) {
			g.drawString("+50", left, hudY + 1, Graphics.LEFT | Graphics.TOP);
		} else if (comboTimer % 3 != 0) {
			g.drawString("+20", left, hudY + 1, Graphics.LEFT | Graphics.TOP);
		}
		// During a freeze the remaining time in tens of ticks replaces the lives count: 59 shows
		// 5.
		if ((game.freezeTimer > 0 && levelEndTimer == 0)) {

			final String freezeStr = "" + game.freezeTimer / 10;
			g.setClip(left + 28, hudY, 7, 11);
			g.drawImage(ImageCache.getImage(7), left + 28 - 7, hudY + 1, Graphics.LEFT | Graphics.TOP);
			g.setClip(0, hudY, 128, 11);
			g.drawString(freezeStr, left + 28 + 9, hudY + 1, Graphics.LEFT | Graphics.TOP);
		} else if (bonusTimer % 3 == 0 || levelEndTimer > 0) {

			final String livesStr = "" + (isDead() ? 0 : lives - 1);
			g.setClip(left + 28, hudY + 1, 7, 11);
			g.drawImage(ImageCache.getImage(7), left + 28, hudY + 1, Graphics.LEFT | Graphics.TOP);
			g.setClip(0, hudY + 1, 128, 11);
			g.drawString(livesStr, left + 28 + 9, hudY + 1, Graphics.LEFT | Graphics.TOP);
		}

		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL));
		g.drawString("Help", 128, 128, Graphics.RIGHT | Graphics.BOTTOM);
		g.drawString("Pause", 0, 128, Graphics.LEFT | Graphics.BOTTOM);

	}

	public final void keyPressed(final int keyCode, final GameScreen screen) {
		final int action = screen.getGameAction(keyCode);
		// The '#' key toggles sound.
		if (keyCode == Canvas.KEY_POUND) {
			Application.soundOn = !Application.soundOn;
		}
		// Left and right each clear the other's bit, so the last pressed direction wins; up, 2, 1
		// and 3 all set the jump bit.
		if (action != Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
			if (action != Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
				if (action != Canvas.UP && keyCode != Canvas.KEY_NUM2) {
					switch (keyCode) {
					case Canvas.KEY_NUM1:
						inputFlags |= 0x1;
						break;
					case Canvas.KEY_NUM3:
						inputFlags |= 0x1;
						break;
					default:
						break;
					}

				} else {
					inputFlags |= 0x1;
				}
			} else {
				inputFlags &= 0xFFFFFFFB;
				inputFlags |= 0x2;
			}
		} else {
			inputFlags &= 0xFFFFFFFD;
			inputFlags |= 0x4;
		}
	}

	public final void keyReleased(final int keyCode, final GameScreen screen) {

		final int action = screen.getGameAction(keyCode);

		if (action != Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
			if (action != Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
				if (action != Canvas.UP && keyCode != Canvas.KEY_NUM2) {
					switch (keyCode) {
					case Canvas.KEY_NUM1:
						inputFlags &= 0xFFFFFFFE;
						break;
					case Canvas.KEY_NUM3:
						inputFlags &= 0xFFFFFFFE;
						break;
					default:
						break;
					}

				} else {
					if ((inputFlags & 0x1) > 0) {
						inputFlags &= 0xFFFFFFFE;
					}
				}
			} else {
				inputFlags &= 0xFFFFFFFD;
			}
		} else {
			inputFlags &= 0xFFFFFFFB;
		}
	}

	public final void update(final Background background, final Ant ant,
			final Fly fly, final Bird bird, final Nut[] nuts) {
		// levelEndTimer holds play for a few ticks after the last tile is taken. When it reaches 1
		// and levelDone is set, the next level loads.
		if (levelEndTimer > 1) {
			--levelEndTimer;
		} else if (levelDone) {
			nextLevel(game.background, game.ant, game.fly, game.item,
					game.enemies);
		} else {
			if (bonusTimer > 0) {
				--bonusTimer;
			}
			if (scoreFlashTimer > 0) {
				--scoreFlashTimer;
			}
			if (comboTimer > 0) {
				--comboTimer;
			}
			if (game.freezeTimer > 0) {
				game.freezeTimer--;
			}
			++ageTicks;
			++ageCounter;
			if (frame >= 13) {

				// Frames 13 and 14 flicker while hitFlickerTicks counts down. After that the frame
				// runs up to 20, then becomes 100.
				if (frame == 13 || frame == 14) {
					if (hitFlickerTicks > 0) {
						hitFlickerTicks--;
						if (frame == 13) {
							frame = 14;
						} else {
							frame = 13;
						}

					} else {
						frame++;
					}

				} else {
					frame++;
					if (frame > 20) {
						frame = 100;
					}
				}

				// A frame of 100 costs a life, and if any remain the player, ant, fly, nut and
				// bird are reset; with none left nothing is reset and isDead stays true.
				if (this.frame == 100) {
					if (this.lives > 0) {
						--this.lives;
					}
					if (this.lives > 0) {

						this.reset();
						Ant.resetAnt(ant);
						Fly.resetStatic(fly);
						for (byte i = 0; i < 1; i++) {
							Nut.placeNutOf(nuts[i]);
							nuts[i].animFrame = 100;
						}
						bird.frame = 100;
					}
				}
			} else {
				// A fresh press starts a rise at speed 5, and holding on while falling speeds the
				// fall to at most 5 per tick.
				if ((inputFlags & 0x1) > 0) {
					if (jumpHeld == 0) {
						velocityY = 5;
						jumpHeld = 1;
					} else if (velocityY < 0 && velocityY > -5) {
						--velocityY;
					}
				} else if (velocityY != 0) {
					if (velocityY > 1) {
						--velocityY;
					} else if (velocityY == 1) {
						velocityY = -1;
					} else if (velocityY > -5) {
						--velocityY;
					}
					jumpHeld = 0;
				} else {
					jumpHeld = 0;
				}
				if (velocityY > 0) {
					// jumpLimit caps the climb: held from speed 5, jumpTimer reaches 60 after 12
					// ticks, then speed falls 4, 3, 2 without adding to jumpTimer, and at 1 the
					// rise ends with speed -1.
					if (jumpLimit - (jumpTimer + velocityY) < 0) {
						if (velocityY == 1) {
							jumpTimer = (velocityY = 0);
							velocityY = -1;
						} else {
							--velocityY;
						}
					} else {
						jumpTimer += velocityY;
					}
					posY -= velocityY;
					// Hitting the top edge ends the rise at once.
					if (posY < 0) {
						velocityY = -1;
						posY = 0;
					}
				} else if (velocityY < 0) {
					jumpTimer = 0;
					posY -= velocityY;
					// Falling stops on the floor at 98.
					if (posY > 98) {
						posY = 98;
						velocityY = 0;
					}
				}
				// Walking frames ping-pong within 0..2 to the right and 3..5 to the left, with
				// facing noting the stepping direction; in the air, frames 9-12 replace them. Each
				// branch then resolves platforms knowing which way it moved.
				if ((inputFlags & 0x4) > 0) {
					posX -= 4;
					if (posX < 0) {
						posX = 0;
					}
					if (velocityY > 0) {
						frame = 11;
					} else {
						if (velocityY < 0) {
							frame = 12;
						} else if (facing == 4) {
							if (frame == 3 || frame == 4) {
								++frame;
							} else {
								facing = 6;
								--frame;
							}
						} else if (frame > 3) {
							--frame;
						} else {
							facing = 4;
							++frame;
						}
					}
					checkPlatforms(2);
				} else if ((inputFlags & 0x2) > 0) {
					posX += 4;
					if (posX > 108) {
						posX = 108;
					}
					if (velocityY > 0) {
						frame = 9;
					} else {
						if (velocityY < 0) {
							frame = 10;
						} else if (facing == 0) {
							if (frame >= 2) {
								facing = 2;
								--frame;
							} else {
								++frame;
							}
						} else if (frame > 0) {
							--frame;
						} else {
							facing = 0;
							++frame;
						}
					}
					checkPlatforms(1);
				} else {
					if (velocityY > 0) {
						frame = 7;
					} else if (velocityY < 0) {
						frame = 8;
					} else {
						frame = 6;
					}
					checkPlatforms(0);
				}
				// Collisions run after movement, so contacts use this tick's position.
				checkCollisions(game.background, game.ant, game.fly,
						game.item, game.enemies);

				// levelEndTimer counts 9 down to 1 over eight ticks before update calls nextLevel.
				if (game.background.tilesLeft <= 0) {
					if (game.level < 11) {
						Application.playSound(4);
					}
					levelDone = true;

					levelEndTimer = 9;

				}
			}
		}
	}

	private final void nextLevel(final Background background, final Ant ant,
			final Fly fly, final Bird bird, final Nut[] nuts) {

		// Images are dropped and only the new level's frames are preloaded; past level 11, nothing
		// further is set up.
		ImageCache.clearCache();
		game.level++;
		if (game.level < 12) {
			ImageCache.preloadFrames(game.level);

			game.skipHeld = false;
			reset();
			Ant.setupAnt(ant);
			Fly.initStatic(fly);
			Background.resetBackground(background);
			for (byte i = 0; i < 1; i++) {
				Nut.initNutOf(nuts[i]);
				nuts[i].animFrame = 100;
			}
			bird.frame = 100;
			bird.delay = 15;
			// Fly.draw skips drawing while messageTimer is above 0.
			game.messageTimer = 40;
		}

	}

	// resolves overlap with the level's platforms; direction 0 = none, 1 = right, 2 = left
	private final void checkPlatforms(int direction) {
		boolean touched = false;
		for (int i = 0; i < game.platformCount; ++i) {
			// The overlap test insets the 20-pixel player by 5 at each side and extends it 1 pixel
			// below the feet, so a player standing exactly on a platform top still counts as
			// touching it.
			if (posX + 20 - 5 > Game.getPlatforms(game)[i][0]
					&& posX + 5 < Game.getPlatforms(game)[i][2]
					&& posY + 20 + 1 > Game.getPlatforms(game)[i][1]
					&& posY < Game.getPlatforms(game)[i][3]) {
				touched = true;
				switch (direction) {
				case 0:
					// Rising into a platform normally bumps the head, placing the player under it
					// and starting the fall; a player pinned at the top edge is placed on its top
					// instead.
					if (jumpTimer != 0) {
						jumpTimer = 0;
						if (posY == 0) {
							frame = 6;
							velocityY = 0;
							posY = (byte) (Game.getPlatforms(game)[i][1] - 20);
						} else {
							posY = Game.getPlatforms(game)[i][3];

							frame = 8;
							velocityY = -1;
						}
					} else if (velocityY < 0) {
						velocityY = 0;
						posY = Game.getPlatforms(game)[i][1];
						posY -= 20;
						frame = 6;
					}
					break;
				case 1:
					// When walking while rising, if the head is still above the platform's bottom
					// the 4 pixels just moved are undone; otherwise it is a head bump.
					if (jumpTimer != 0) {
						if (posY + velocityY < Game.getPlatforms(game)[i][3]) {
							posX -= 4;
							frame = 7;
						} else {
							posY = Game.getPlatforms(game)[i][3];
							jumpTimer = 0;
							velocityY = -1;
						}
					} else if (velocityY <= 0) {
						if (posY + velocityY + 20 > Game.getPlatforms(game)[i][1]) {
							posX -= 4;
							if (velocityY < 0) {
								frame = 8;
							}
						} else {
							posY = Game.getPlatforms(game)[i][1];
							posY -= 20;
							if (velocityY < 0) {
								frame = 0;
							}
							velocityY = 0;
						}
					}
					break;
				case 2:
					if (jumpTimer != 0) {
						if (posY + velocityY < Game.getPlatforms(game)[i][3]) {
							posX += 4;

							frame = 7;
						} else {
							posY = Game.getPlatforms(game)[i][3];
							jumpTimer = 0;
							velocityY = -1;
						}
					} else if (velocityY <= 0) {
						if (posY + velocityY + 20 > Game.getPlatforms(game)[i][1]) {
							posX += 4;
							if (velocityY < 0) {
								frame = 8;
							}
						} else {
							posY = Game.getPlatforms(game)[i][1];
							posY -= 20;
							if (velocityY < 0) {
								frame = 3;
							}
							velocityY = 0;
						}
					}
					break;

				}
			}
		}
		// Walking off a ledge: above the floor, touching no platform and not moving vertically
		// starts a fall.
		if (posY < 98 && !touched && velocityY == 0) {
			velocityY = -1;
		}
	}

	private final void checkCollisions(final Background background,
			final Ant ant, final Fly fly, final Bird bird, final Nut[] nuts) {

		boolean hit = false;

		// Every contact box insets the player by 2 pixels at each side and 1 at top and bottom.
		if (bird != null && bird.frame != 100 && bird.posX + 16 > this.posX + 2
				&& bird.posX < this.posX + 20 - 2
				&& bird.posY + 16 > this.posY + 1
				&& bird.posY < this.posY + 20 - 1) {
			Application.playSound(3);
			// A kind 3 bird becomes one of the other kinds here, with the same limit of 10 lives
			// as spawn.
			if (bird.kind == 3) {
				final byte rand = Game.randomByte(game, 7, 0);
				if (rand == 0) {
					bird.kind = 1;
				} else if (rand < 4) {
					if (this.lives < 10) {
						bird.kind = 0;
					} else {
						bird.kind = 2;
					}
				} else if (rand < 7) {
					bird.kind = 2;
				}
			}
			if (bird.kind == 0) {
				this.bonusTimer = 30;
				this.lives++;
			} else if (bird.kind == 1) {
				this.scoreFlashTimer = 30;

				game.score += 50L;
			} else if (bird.kind == 2) {

				// While freezeTimer runs, the bird and fly stop moving and the ant, fly and nut
				// can be eaten.
				game.freezeTimer = 59;

			}
			bird.frame = 100;
		}

		if (ant != null
				&& ant.frame != 100
				&& ant.x + ant.frameWidth > this.posX + 2
				&& ant.x < this.posX + 20 - 2
				&& ant.y < this.posY + 20 - 1
				&& ant.y + ant.frameHeight > this.posY + 1) {

			// Enemies kill only when game.freezeTimer is 0. Otherwise they are eaten for +20. A
			// kill returns at once, so no tiles are collected that tick.
			if (game.freezeTimer <= 0) {
				this.frame = 13;

				Application.playSound(5);
				return;
			} else {

				Application.playSound(3);
				game.score += 20L;
				this.comboTimer = 15;
				ant.frame = 100;
			}
		}

		if (fly != null && fly.frame != 100
				&& fly.frame >= fly.frameThreshold) {
			if (fly.posX + fly.width - 1 > this.posX + 2
					&& fly.posX + 1 < this.posX + 20 - 2
					&& fly.posY + fly.height - 1 > this.posY + 1
					&& fly.posY + 1 < this.posY + 20 - 1) {
				hit = true;
			}
			if (hit) {
				if (game.freezeTimer <= 0) {
					this.frame = 13;

					Application.playSound(5);
					return;
				} else {

					Application.playSound(3);
					fly.frame = 100;
					this.comboTimer = 15;

					game.score += 20L;
				}
			}
		}

		for (byte i = 0; i < 1; i++) {
			if (nuts[i].animFrame != 100
					&& nuts[i].animFrame >= nuts[i].animThreshold) {
				hit = false;
				if (nuts[i].nutX + nuts[i].nutWidth - 1 > this.posX + 2
						&& nuts[i].nutX + 1 < this.posX + 20 - 2
						&& nuts[i].nutY + nuts[i].nutHeight - 1 > this.posY + 1
						&& nuts[i].nutY + 1 < this.posY + 20 - 1) {
					hit = true;
				}
				if (hit) {
					if (game.freezeTimer <= 0) {
						this.frame = 13;

						Application.playSound(5);
						return;

					} else {

						Application.playSound(3);
						game.score += 20L;
						this.comboTimer = 15;
						nuts[i].animFrame = 100;

					}
				}
			}
		}

		// takenCount counts the tiles taken this tick, and their indices are stored in
		// takenTiles in order.
		background.takenCount = 0;
		// Tiles with a state above 0 are still collectible; each is a 12×12 box, worth 1 point for
		// state 1 and 2 otherwise.
		for (byte i = 0; i < background.tileCount; ++i) {
			if (background.tileStates[i] > 0
					&& this.posX + 20 - 2 > background.tilePositions[2 * i]
					&& this.posX + 2 < background.tilePositions[2 * i] + 12
					&& this.posY + 20 - 1 > background.tilePositions[2 * i + 1]
					&& this.posY + 1 < background.tilePositions[2 * i + 1] + 12) {

				Application.playSound(2);
				if (background.tileStates[i] == 1) {
					game.score += 1L;
				} else {
					game.score += 2L;
				}
				--background.tilesLeft;
				background.tileStates[i] = 0;
				background.takenTiles[background.takenCount] = i;
				++background.takenCount;
			}
		}

	}

	/**
	 * These static wrappers let other classes reach the private methods.
	 */
	public static void drawPlayerStatic(Player p, Graphics g) {
		p.drawPlayer(g);
	}

	public static void drawHudStatic(Player p, Graphics g) {
		p.drawHud(g);
	}

	public static void resetStatic(Player p) {
		p.reset();
	}

}
