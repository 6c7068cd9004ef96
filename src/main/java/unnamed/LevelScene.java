/*
 * Loads a level in numbered steps, then runs its camera, fights and enemy spawning each frame.
 * load runs one step per call, chosen by the app context: step 5 builds the player, step 6 places
 * actors and spawns first-wave enemies, step 7 adds the player and sets the camera and parallax
 * layers, and step 8 picks the opening state. update moves cameraPos through its motion modes,
 * clamps it to the world and the fight bounds, and drags the parallax layers with it. beginAssault
 * and queuePendingAttackers feed waves of enemies into pendingAttackers. render draws edge markers
 * for attackers that are off screen.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LevelScene extends GameState {
	/**
	 * Set in load step 8 on level 14 from the type 14 marker's parent. focusCamera aims at it for
	 * targets other than 0 and 1.
	 */
	public Motion focusPoint;
	/**
	 * Cache for getTemplate, keyed by an Integer of the sprite id. It is created in initialize, so
	 * getTemplate needs initialize to have run first.
	 */
	public Hashtable templates;
	/**
	 * Lowest camera x allowed while the player roams airborne in state 2. It only ratchets upward
	 * in update, so the view cannot scroll back left. centerCameraOnPlayer resets it, and the end
	 * of an assault can pin it.
	 */
	private int scrollFloor;

	/**
	 * Camera x range during an assault or an escort. beginAssault sets it around the camera and
	 * exitState sets it around the player, each a third of cameraWidth to either side.
	 */
	private int leftBound;
	private int rightBound;

	/**
	 * The group whose attackers queuePendingAttackers gathers or spawns. An enemy counts only if
	 * its boss's owner, or its placement's parent, is this object.
	 */
	private Actor pendingTarget;

	/**
	 * Rebuilt in load step 6 for each active type 7 actor, holding only that group. spawnEnemy
	 * makes it the owner of a boss.
	 */
	Group rootGroup;

	/**
	 * Centre of the type 8 spawn, found in load step 6. resolveAssault copies it into limitPoint,
	 * which isBeyondLimit checks against.
	 */
	private Motion startPoint;

	public LevelScene(GameEngine engine, int id) {
		super(engine, id);
	}

	/**
	 * Creates the containers and motions that load, update and render dereference without null
	 * checks, so it must run before load.
	 */
	public final void initialize() {
		super.initialize();
		this.templates = new Hashtable(20);
		this.actors = new Vector();
		this.pendingAttackers = new Vector();
		this.cameraPos = new Motion(0, 0);
		this.limitPoint = new Motion(0, 0);
	}

	/**
	 * Each call runs only the step the app context reports, after a garbage collection and
	 * super.load. The caller must step through 3 to 8 in order, because later steps use the player
	 * and groups made by earlier ones. Other step values do nothing here.
	 */
	public final void load() {
		System.gc();
		super.load();
		switch (this.appContext.getLoadStep()) {
			case 3 : {
				System.out.println(new StringBuffer().append("Starting load state 3. Free memory: ").append(Runtime.getRuntime().freeMemory()).toString());
				this.hudImage = ImageFactory.createImage(16);
				GameImage backdropImage;
				// Difficulties 1 to 3 load backdrop variants through loadImage with different
				// second arguments. Any other difficulty falls back to createImage(16), the same
				// call that makes the HUD image.
				switch (this.appContext.profile.settings.getDifficulty()) {
					case 1 :
						backdropImage = GameEngine.loadImage(16, 3);
						break;
					case 2 :
						backdropImage = GameEngine.loadImage(16, 5);
						break;
					case 3 :
						backdropImage = GameEngine.loadImage(16, 4);
						break;
					default :
						backdropImage = ImageFactory.createImage(16);
						break;
				}
				this.backdrop = backdropImage;
				this.bossImage = ImageFactory.createImage(23);
				this.iconImage = ImageFactory.createImage(24);
				System.out.println(new StringBuffer().append("Starting load state 3.5 Free memory: ").append(Runtime.getRuntime().freeMemory()).toString());
				// The explosion animator gets one sprite that holds a single named frame.
				Frame explosionFrame = new Frame(25, 26);
				Sprite explosionSprite = new Sprite(27);
				explosionSprite.addFrame("cannon_explosion", explosionFrame);
				this.explosionAnimator = new Animator();
				this.explosionAnimator.setSprite(explosionSprite);
				break;
			}
			case 4 : {
				System.out.println(new StringBuffer().append("Starting load state 4. Free memory: ").append(Runtime.getRuntime().freeMemory()).toString());
				Sprite arrowSprite = new Sprite(127);
				arrowSprite.addFrame("arrow", new Frame(128, 129));
				this.arrowAnimator = new Animator();
				this.arrowAnimator.bind(GameData.ARROW_SLOT, arrowSprite);
				System.out.println(new StringBuffer().append("Starting load state 4.5 Free memory: ").append(Runtime.getRuntime().freeMemory()).toString());
				Sprite arrowBreakSprite = new Sprite(130);
				arrowBreakSprite.addFrame("arrow_break", new Frame(131, 132));
				this.arrowBreakAnimator = new Animator();
				this.arrowBreakAnimator.bind(GameData.ARROW_BREAK_SLOT, arrowBreakSprite);
				break;
			}
			case 5 :
				System.out.println(new StringBuffer().append("Starting load state 5. Free memory: ").append(Runtime.getRuntime().freeMemory()).toString());
				// Both layer and depth are set to the default layer before init runs.
				this.player = new Player(this, LevelData.forLevel(this.levelId));
				System.out.println(new StringBuffer().append("Starting load state 5.1 Free memory: ").append(Runtime.getRuntime().freeMemory()).toString());
				this.player.layer = this.player.depth = this.defaultLayer();
				this.player.init();
				System.gc();
				System.out.println(new StringBuffer().append("Starting load state 5.5 Free memory: ").append(Runtime.getRuntime().freeMemory()).toString());
				// Picks the scene resource by level id. Levels not listed load no scene in this
				// step.
				switch (this.levelId) {
					case 0 :
						this.loadScene(143);
						break;
					case 2 :
						this.loadScene(145);
						break;
					case 3 :
						this.loadScene(149);
						break;
					case 4 :
						this.loadScene(150);
						break;
					case 8 :
						this.loadScene(147);
						break;
					case 9 :
						this.loadScene(148);
						break;
					case 11 :
						this.loadScene(139);
						break;
					case 12 :
						this.loadScene(141);
						break;
					case 13 :
						this.loadScene(142);
						break;
					case 14 :
						this.loadScene(151);
						break;
					default :
						break;
				}
				break;
			case 6 :
				System.out.println(new StringBuffer().append("Starting load state 6. Free memory: ").append(Runtime.getRuntime().freeMemory()).toString());
				// First pass over the scene actors. Wave 1 bosses (type 42) are spawned at once
				// and moved into enemies.
				for (int index = 0; index < this.levelData.sceneActors.size(); ++index) {
					Actor actor = (Actor) this.levelData.sceneActors.elementAt(index);
					switch (actor.typeId) {
						case 42 :
							if (actor.wave == 1) {
								this.spawnEnemy(actor);
								this.enemies.addElement(actor);
								// After a removal the later elements shift down one place, so
								// index-- makes the loop's ++index look at the same slot again.
								// Removing at 3 moves element 4 into slot 3, and slot 3 is read
								// next.
								this.levelData.sceneActors.removeElementAt(index--);
							}
							break;
						default :
							break;
					}
					// Runs even for an actor just removed above, since the local reference is
					// still held. The first active type 4, 5 and 7 actors become the start, mid
					// and end groups.
					if (actor.active) {
						actor.init();
						switch (actor.typeId) {
							case 4 :
								if (this.startGroup == null) {
									this.startGroup = (Group) actor;
								}
								break;
							case 5 :
								if (this.midGroup == null) {
									this.midGroup = (Group) actor;
								}
								break;
							case 7 : {
								if (this.endGroup == null) {
									this.endGroup = (Group) actor;
								}
								// A new rootGroup is made for every active type 7 actor, so after
								// the loop it holds only the last one found.
								this.rootGroup = new Group();
								Group group = (Group) actor;
								this.rootGroup.add(group);
								break;
							}
							default :
								break;
						}
					}
				}

				System.out.println(new StringBuffer().append("Starting load state 6.5 Free memory: ").append(Runtime.getRuntime().freeMemory()).toString());

				// Second pass, over the spawns. Enemy types in wave 1 are created now. Later waves
				// stay in the list until queuePendingAttackers reaches their wave number.
				for (int index = 0; index < this.levelData.spawns.size(); ++index) {
					Actor spawn = (Actor) this.levelData.spawns.elementAt(index);
					switch (spawn.typeId) {
						case 6 :
						case 12 :
						case 25 :
						case 30 :
						case 35 :
						case 36 :
						case 37 :
						case 42 :
							if (spawn.wave == 1) {
								System.out.println("Spawning enemy");
								this.spawnEnemy(spawn);
								this.enemies.addElement(spawn);
								this.levelData.spawns.removeElementAt(index--);
								System.out.println("Spawning enemy done");
							}
							break;
						case 8 :
							// player start point
							this.player.position = new Motion(0, 0);
							this.startPoint = new Motion(0, 0);
							// The player and startPoint both start at the centre of the type 8
							// spawn box. The spawn is then removed so later lookups never see it.
							this.startPoint.x = this.player.position.x = spawn.position.x + (spawn.boxWidth >> 1);
							this.startPoint.y = this.player.position.y = spawn.position.y + (spawn.boxHeight >> 1);
							this.levelData.spawns.removeElementAt(index--);
							break;
						default :
							break;
					}
					// Spawns removed above still get init here if they are active.
					if (spawn.active) {
						spawn.init();
					}

					// worldHeight grows so the camera can scroll down far enough to show every
					// spawn: the spawn's y minus one screen height converted by toFixed.
					this.worldHeight = Math.max(this.worldHeight, spawn.position.y - GameEngine.toFixed(this.screenHeight));
				}
				break;
			case 7 :
				System.out.println(new StringBuffer().append("Starting load state 7. Free memory: ").append(Runtime.getRuntime().freeMemory()).toString());
				// Sets up the animation frames per level. Levels 8 and 9 share a frame pair and
				// differ only in the third argument.
				switch (this.levelId) {
					case 0 :
					case 2 :
						this.setAnimRange(12, 13);
						break;
					case 3 :
					case 4 :
					case 14 :
						this.setAnimRange(8, 9);
						break;
					case 8 :
						this.setFrames(6, 7, 0);
						break;
					case 9 :
						this.setFrames(6, 7, 1);
						break;
					case 11 :
					case 12 :
					case 13 :
						this.setAnimRange(10, 11);
						break;
					default :
						break;
				}
				// Level 14 leaves the player out of actors and keeps the camera where it was.
				// Every other level centres the camera on the player, clamped to 0..worldWidth and
				// 0..worldHeight.
				if (this.levelId != 14) {
					this.actors.addElement(this.player);
					this.cameraPos.x = Math.min(this.worldWidth, Math.max(0, this.player.position.x - GameEngine.toFixed(this.screenWidth >> 1)));
					this.cameraPos.y = Math.min(this.worldHeight, Math.max(0, this.player.position.y - GameEngine.toFixed(this.screenHeight >> 1)));
				}

				// Makes three layer anchors, all at the camera. The loop's update clause sets y on
				// the element just made before ++index, so each element gets x in the body and y
				// right after.
				this.layerPoints = new Motion[3];
				for (int index = 0; index < this.layerPoints.length; this.layerPoints[index].y = this.cameraPos.y, ++index) {
					this.layerPoints[index] = new Motion(0, 0);
					this.layerPoints[index].x = this.cameraPos.x;
				}
				break;
			case 8 : {
				System.out.println(new StringBuffer().append("Starting load state 8. Free memory: ").append(Runtime.getRuntime().freeMemory()).toString());
				// Other levels centre on the player and open in state 1. Level 14 aims the camera
				// at its type 14 marker and runs its opening in stage 28.
				if (this.levelId != 14) {
					this.centerOn(this.player.position);
					this.changeState(1);
				} else {
					for (int index = 0; index < this.levelData.markers.size(); ++index) {
						Actor marker = (Actor) this.levelData.markers.elementAt(index);
						if (marker.typeId == 14) {
							// Centre of the marker, passed through toInt for the Motion
							// constructor. The camera is then placed so that point sits
							// mid-screen, clamped to the world.
							Motion center = new Motion(GameEngine.toInt(marker.position.x + (marker.width >> 1)), GameEngine.toInt(marker.position.y + (marker.height >> 1)));
							this.cameraPos.x = Math.min(this.worldWidth, Math.max(0, center.x - GameEngine.toFixed(this.screenWidth >> 1)));
							this.cameraPos.y = Math.min(this.worldHeight, Math.max(0, center.y - GameEngine.toFixed(this.screenHeight >> 1)));
							// The x uses the marker parent's x plus its parallax layer 2 factor,
							// minus half the camera width, minus that half width scaled by the
							// factor. The y is the parent's y plus half the marker's height.
							this.focusPoint = new Motion(GameEngine.toInt(GameEngine.addFixed(marker.parent.position.x, GameData.parallaxFactors[this.levelId][2]) - (this.cameraWidth >> 1) - GameEngine
									.mulFixed(GameData.parallaxFactors[this.levelId][2], this.cameraWidth >> 1)), GameEngine.toInt(marker.parent.position.y + (marker.height >> 1)));
						}
					}
					// Goes to state 2, then clears pendingDialog and moves to state 3. Entering
					// state 3 shows the dialog screen. Stage 28 also stops exitState from calling
					// resetSequence.
					this.storyStage = 28;
					this.changeState(2);
					this.appContext.screens.pendingDialog = null;
					this.changeState(3);
				}
				System.gc();
				// Reports memory used since the last completed load, then stores the current free
				// memory as the base for the next load. finishLoading ends the load sequence.
				long freeMemory = Runtime.getRuntime().freeMemory();
				long usedMemory = this.lastFreeMemory - freeMemory;
				System.out.println(new StringBuffer().append("End Load. Free memory: ").append(freeMemory).toString());
				System.out.println(new StringBuffer().append("GameEngine used ").append(usedMemory).append(" bytes to load.").toString());
				this.lastFreeMemory = freeMemory;
				this.appContext.finishLoading();
				break;
			}
			default :
				break;
		}

	}

	public final void changeState(int state) {
		if (state != this.currentState) {
			// State 3 has no break and falls through into the default handling. Leaving state 3
			// sets phase 3 unless the stage is 20, 4 or 8 or an exitTarget is set; the change
			// itself still proceeds. Changing to the current state does nothing.
			switch (this.currentState) {
				case 3 :
					if (this.storyStage != 20 && this.storyStage != 4 && this.storyStage != 8 && null == this.exitTarget) {
						this.setAttackPhase(3);
					}
				default :
					// Entering state 3 unlocks input, clears retreating, activates the player,
					// freezes any current enemy and shows the dialog screen. This happens before
					// super.changeState, and stateTimer restarts after it.
					switch (state) {
						case 3 :
							this.inputLocked = false;
							this.retreating = false;
							this.player.setActive(true);
							if (this.currentEnemy != null) {
								this.currentEnemy.frozen = true;
							}

							this.appContext.screens.show("dialog");
					}

					super.changeState(state);
					this.stateTimer = 0;
			}
		}
	}

	public final void update(long time) {
		// The player's animation is held still in states 6, 7, 9 and 11.
		if (this.currentState != 11 && this.currentState != 6 && this.currentState != 7 && this.currentState != 9) {
			this.player.animator.advance(this.appContext.clock, this.player.state);
		}

		// While a screen is not idle, only postUpdate runs. The camera, effects, state logic and
		// super.update all wait.
		if (!this.appContext.screens.isIdle()) {
			this.postUpdate();
			return;
		}

		// The camera's position before this frame. It is used to spot a stalled motion and to get
		// the x delta that moves the parallax layers.
		int startX = this.cameraPos.x;
		int startY = this.cameraPos.y;

		// Five effect animators are advanced every frame. The fxAnimators array must have at least
		// five entries.
		for (int index = 0; index < 5; ++index) {
			this.fxAnimators[index].advance(this.appContext.clock, 0);
		}

		switch (this.currentState) {
			case 2 :
				// Phase 3 waits for the glide back to the player, which setAttackPhase(3) starts,
				// to end before going back to phase 0.
				if (this.attackPhase == 3) {
					if (!this.cameraPos.active) {
						this.setAttackPhase(0);
					}
				} else if (!this.attackActive && !this.escorting) {
					// Free roaming with no fight or escort. A grounded player is frozen once the
					// camera settles, while an airborne player drags the camera.
					if (this.player.mode != 5 && !this.cleared) {
						if (this.player.grounded) {
							if (!this.cameraPos.active) {
								this.player.setActive(false);
							}
						} else {
							this.cameraPos.x = Math.max(this.player.position.x - (this.cameraWidth >> 1), this.scrollFloor);
							this.cameraPos.y = this.player.position.y - (this.cameraHeight >> 1);
							// Ratchet example with cameraWidth 200 and scrollFloor 0: a camera x
							// of 150 is past 0 + 100, so scrollFloor becomes 50. From then on the
							// camera cannot go left of 50.
							if (this.cameraPos.x > this.scrollFloor + (this.cameraWidth >> 1)) {
								this.scrollFloor = this.cameraPos.x - (this.cameraWidth >> 1);
							}

							// Keeps the player inside the visible area, from camera x to camera x
							// plus the screen width converted by toFixed, and the same vertically.
							this.player.position.x = Math.max(Math.min(this.player.position.x, this.cameraPos.x + GameEngine.toFixed(this.screenWidth)), this.cameraPos.x);
							this.player.position.y = Math.max(Math.min(this.player.position.y, this.cameraPos.y + GameEngine.toFixed(this.screenHeight)), this.cameraPos.y);
						}
					}
				} else {
					if (this.attackActive) {
						// An empty list means the current wave is finished, so the next wave is
						// queued. Otherwise attackers with status 3 or 4 are dropped, and index--
						// keeps the next element from being skipped.
						if (this.pendingAttackers.size() == 0) {
							this.queuePendingAttackers();
						} else {
							// drop attackers that are dead or gone
							for (int index = 0; index < this.pendingAttackers.size(); ++index) {
								Entity attacker = (Entity) this.pendingAttackers.elementAt(index);
								if (attacker.status == 3 || attacker.status == 4) {
									this.pendingAttackers.removeElementAt(index--);
								}
							}
						}
					}

					if (this.player.mode != 5) {
						// While escorting a kind 13 enemy, the camera is left to its own motion.
						// Otherwise it centres on the player, with x clamped between leftBound and
						// rightBound.
						if (!this.escorting || this.currentEnemy.kind != 13) {
							this.cameraPos.x = Math.min(Math.max(this.player.position.x - (this.cameraWidth >> 1), this.leftBound), this.rightBound);
							this.cameraPos.y = this.player.position.y - (this.cameraHeight >> 1);
						}

						this.player.position.x = Math.max(Math.min(this.player.position.x, this.cameraPos.x + GameEngine.toFixed(this.screenWidth)), this.cameraPos.x);
						this.player.position.y = Math.max(Math.min(this.player.position.y, this.cameraPos.y + GameEngine.toFixed(this.screenHeight)), this.cameraPos.y);
					}
				}

				// Once the fight is cleared, endFight runs every frame until state 2 is left. An
				// escorted kind 13 boss at stage 0 starts moving once the camera motion ends.
				if (this.cleared) {
					this.endFight();
				} else if (this.escorting && this.currentEnemy.kind == 13) {
					Boss boss = (Boss) this.currentEnemy;
					if (!this.cameraPos.active && boss.stage == 0) {
						boss.changeState(1);
					}
				}
				break;
			case 3 :
				switch (this.attackPhase) {
					// Phase 1 waits for the camera motion that focusCamera starts, then returns to
					// phase 0.
					case 1 :
						if (!this.cameraPos.active) {
							this.setAttackPhase(0);
						}
						break;
					case 2 : {
						// The enemy's motion is advanced here. The camera follows it while it
						// moves. On the frame it stops, which wasMoving detects, the enemy
						// animation is played and the camera snaps back to the player.
						boolean wasMoving = this.currentEnemy.position.active;
						this.currentEnemy.position.finish();
						this.currentEnemy.animator.advance(this.appContext.clock, 0);
						if (this.currentEnemy.position.active) {
							this.cameraPos.x = this.currentEnemy.position.x - GameEngine.toFixed(this.screenWidth >> 1);
							this.cameraPos.y = this.currentEnemy.position.y - GameEngine.toFixed(this.screenHeight >> 1);
						} else if (!this.currentEnemy.position.active && wasMoving) {
							this.currentEnemy.animator.play(0, 2, -1);
							this.cameraPos.setPosition(GameEngine.toInt(this.player.position.x - GameEngine.toFixed(this.screenWidth >> 1)), GameEngine.toInt(this.player.position.y - GameEngine
									.toFixed(this.screenHeight >> 1)));
						}
						break;
					}
					default :
						break;
				}
				break;
			default :
				break;
		}

		// Advances the camera's own motion. mode selects the movement rule, and each rule clears
		// active when it arrives.
		if (this.cameraPos.active) {
			Motion camera = this.cameraPos;
			long frameTime = this.appContext.frameTime;
			switch (camera.mode) {
				case 0 :
					// Each frame moves 1/frames of the remaining distance. With x 0, target 90 and
					// frames 4, x becomes 30, 60 and then 90. On the next frame frames reaches 0
					// and the motion snaps to the target and stops.
					if (camera.frames > 0) {
						if (--camera.frames > 0) {
							camera.x += (camera.targetX - camera.x) / camera.frames;
							camera.y += (camera.targetY - camera.y) / camera.frames;
							break;
						}
						camera.active = false;
						camera.x = camera.targetX;
						camera.y = camera.targetY;
					}
					break;
				case 1 :
					camera.finish();
					break;
				case 2 : {
					// Holds position until frameTime reaches endTime, then snaps to the target and
					// stops.
					if (frameTime < camera.endTime) {
						camera.x += 0;
						camera.y += 0;
					} else {
						camera.x = camera.targetX;
						camera.y = camera.targetY;
						camera.active = false;
					}

					camera.startTime = frameTime;
					break;
				}
				case 3 :
					// Each frame moves 1/steps of the remaining distance. With steps 4, x goes 0,
					// 25, 43 toward 100. Steps halve once both axes are within one whole unit of
					// the target. The motion ends when steps falls to 1 or less, or when both
					// steps round to zero. A motion with zero steps stops at once.
					if (camera.steps > 0) {
						int stepX = (camera.targetX - camera.x) / camera.steps;
						int stepY = (camera.targetY - camera.y) / camera.steps;
						if (stepX == 0 && stepY == 0) {
							camera.x = camera.targetX;
							camera.y = camera.targetY;
							camera.steps = 0;
							camera.active = false;
						} else {
							camera.x += stepX;
							camera.y += stepY;
						}

						if (Math.abs(GameEngine.toInt(camera.targetX) - GameEngine.toInt(camera.x)) <= 1 && Math.abs(GameEngine.toInt(camera.targetY) - GameEngine.toInt(camera.y)) <= 1) {
							camera.steps >>= 1;
						}

						if (camera.steps <= 1) {
							camera.x = camera.targetX;
							camera.y = camera.targetY;
							camera.steps = 0;
							camera.active = false;
						}
						break;
					}
					camera.active = false;
					break;
				case 4 : {
					// On the first frame both startTime and endTime become frameTime, so the snap
					// branch below runs on that same frame.
					if (camera.startTime == 0L) {
						camera.startTime = frameTime;
						camera.endTime = frameTime;
					}
					int factor = GameEngine.toInt(0);
					if (frameTime >= camera.endTime) {
						camera.x = camera.targetX;
						camera.y = camera.targetY;
						break;
					}
					camera.x = 0 + GameEngine.toFixed(GameEngine.curveFactor(factor) * GameEngine.toInt(camera.targetX) >> 6);
					camera.y = 0 + GameEngine.toFixed(GameEngine.curveFactor(factor) * GameEngine.toInt(camera.targetY) >> 6);
					break;
				}
				default :
					break;
			}
		}

		// The camera is always clamped to 0..worldWidth and 0..worldHeight after motion. A motion
		// that was clamped to no change this frame is marked finished, so it cannot stall against
		// an edge; a mode 2 motion, which waits for endTime without moving, is not.
		this.cameraPos.x = Math.min(this.worldWidth, Math.max(0, this.cameraPos.x));
		this.cameraPos.y = Math.min(this.worldHeight, Math.max(0, this.cameraPos.y));
		if (this.cameraPos.active && this.cameraPos.mode != 2 && this.cameraPos.x == startX && this.cameraPos.y == startY) {
			this.cameraPos.active = false;
		}

		// Parallax layers move by the camera's x delta scaled by the level's parallaxFactors row, one
		// factor per layer. Layer y always tracks the camera directly.
		int deltaX = this.cameraPos.x - startX;

		// parallaxFactors must have one row per level id and at least three entries per row.
		for (int layer = 0; layer < this.layerPoints.length; ++layer) {
			short factor = GameData.parallaxFactors[this.levelId][layer];
			this.layerPoints[layer].x += GameEngine.mulFixed(deltaX, factor);
			this.layerPoints[layer].y = this.cameraPos.y;
		}

		super.update(time);
		this.postUpdate();
	}

	public final void render(Graphics graphics) {
		// Draws the backdrop, then the HUD, then the attacker markers, and finally super.render on
		// top.
		this.drawBackdrop(graphics);
		this.drawHud(graphics);

		// edge arrows pointing at attackers that are off screen
		for (int index = 0; index < this.pendingAttackers.size(); ++index) {
			Entity attacker = (Entity) this.pendingAttackers.elementAt(index);
			if (!attacker.isAt(this.cameraPos)) {
				// Off-screen attackers are clamped to the screen edge, in whole pixels, to place
				// their marker.
				int markerX = Math.max(0, Math.min(GameEngine.toInt(attacker.position.x - this.cameraPos.x), this.screenWidth));
				int markerY = Math.max(0, Math.min(GameEngine.toInt(attacker.position.y - this.cameraPos.y), this.screenHeight));
				graphics.setColor(16711680);
				// Only a marker clamped to the left edge (x 0) points left, with its tip at the
				// edge. Every other off-screen attacker gets a marker pointing right. Each marker
				// is a filled triangle in colour 0 with a triangle one pixel smaller drawn over it
				// in the fill colour.
				if (markerX == 0) {
					graphics.setColor(0);
					graphics.fillTriangle(markerX, markerY, markerX + 10, markerY - 5, markerX + 10, markerY + 5);
					graphics.setColor(16711680);
					graphics.fillTriangle(markerX + 1, markerY, markerX + 10 - 1, markerY - 5 + 1, markerX + 10 - 1, markerY + 5 - 1);
				} else {
					graphics.setColor(0);
					graphics.fillTriangle(markerX, markerY, markerX - 10, markerY - 5, markerX - 10, markerY + 5);
					graphics.setColor(16711680);
					graphics.fillTriangle(markerX - 1, markerY, markerX - 10 + 1, markerY - 5 + 1, markerX - 10 + 1, markerY + 5 - 1);
				}
			}
		}

		super.render(graphics);
	}

	public final void pause() {
		super.pause();
	}

	public final void resume() {
		super.resume();
	}

	public final void keyPressed(int key, long time) {
		super.keyPressed(key, time);
	}

	public final void keyReleased(int key, long time) {
		super.keyReleased(key, time);
	}

	/**
	 * Centres the camera on the player, clamped to the world, and moves scrollFloor to half a
	 * camera width left of the new camera x.
	 */
	public final void centerCameraOnPlayer() {
		this.cameraPos.x = Math.min(this.worldWidth, Math.max(0, this.player.position.x - GameEngine.toFixed(this.screenWidth >> 1)));
		this.cameraPos.y = Math.min(this.worldHeight, Math.max(0, this.player.position.y - GameEngine.toFixed(this.screenHeight >> 1)));
		this.scrollFloor = this.cameraPos.x - (this.cameraWidth >> 1);
	}

	public final void drawBoss(Graphics graphics) {
		// Only a current enemy of kind 13 is drawn here, at the camera offset.
		if (this.currentEnemy != null && this.currentEnemy.kind == 13) {
			this.currentEnemy.draw(graphics, this.cameraPos);
		}

	}

	/**
	 * Picks the story stage by level. Only levels 2 and 12 go on to the boss escort below, and
	 * those two do not call changeState(3) here.
	 */
	public final void startAttackSequence() {
		if (this.levelId == 4) {
			this.storyStage = 8;
			this.changeState(3);
		} else if (this.levelId == 2) {
			this.storyStage = 4;
		} else if (this.levelId == 9) {
			this.storyStage = 15;
			this.changeState(3);
		} else if (this.levelId == 12) {
			this.storyStage = 20;
		} else if (this.levelId == 13) {
			// On level 13 the stage depends on the current enemy: kind 5 gives stage 24 and
			// anything else gives stage 25.
			if (this.currentEnemy.kind == 5) {
				this.storyStage = 24;
				this.changeState(3);
			} else {
				this.storyStage = 25;
				this.changeState(3);
			}
		}

		if (this.levelId == 2 || this.levelId == 12) {
			// Needs currentEnemy to be a Boss whose placement has a parent.
			Boss boss = (Boss) this.currentEnemy;
			Actor root = boss.spawnData.parent;

			// climb to the outermost parent of the boss placement
			while (root.parent != null) {
				root = root.parent;
			}

			// The outermost parent's typeId is cleared. The camera glides so the root's x sits
			// left of centre by half of CAMERA_OFFSET, at the boss placement's y, with 30 as the
			// glide's last argument.
			root.typeId = 0;
			this.cameraPos.glideTo(GameEngine.toInt(root.position.x - (this.cameraWidth >> 1) - (ActionListener.CAMERA_OFFSET >> 1)), GameEngine.toInt(boss.spawnData.position.y),
					30);
			this.escorting = true;
			this.changeState(2);
			this.player.setActive(true);
			// The player is activated with a hop of HOP_HEIGHT, aimed half that height past its
			// boxY.
			this.player.hopSpeed = ActionListener.HOP_HEIGHT;
			this.player.hopTarget = this.player.boxY + (ActionListener.HOP_HEIGHT >> 1);
		}

	}

	public final void resolveAssault() {
		// limitPoint goes back to the player start, so isBeyondLimit measures from the start x. An
		// event carrying the player's layer and flag 0 is posted before afterAttack runs.
		this.limitPoint.copyFrom(this.startPoint);
		this.event.value = this.player.layer;
		this.event.flag = 0;
		this.eventQueue.post(this.event);
		this.afterAttack();
	}

	public final void focusCamera(int target) {
		// Targets 0 and 1 snap the camera to centre on the player. Other targets use
		// level-specific points.
		switch (target) {
			case 0 :
			case 1 :
				this.cameraPos.setPosition(GameEngine.toInt(this.player.position.x - GameEngine.toFixed(this.screenWidth >> 1)), GameEngine.toInt(this.player.position.y - GameEngine
						.toFixed(this.screenHeight >> 1)));
				break;
			default :
				Entity marker;
				if (this.levelId == 9) {
					// On level 9 this centres on the first type 15 spawn. It needs that spawn to
					// still be in the list.
					marker = this.findEnemyByType(15);
					this.cameraPos.setPosition(GameEngine.toInt(marker.position.x - GameEngine.toFixed(this.screenWidth >> 1)), GameEngine.toInt(marker.position.y - GameEngine
							.toFixed(this.screenHeight >> 1)));
				} else if (this.levelId == 14) {
					// On level 14 the camera moves toward focusPoint instead of snapping, with
					// toFixed(10) as the third argument.
					this.cameraPos.moveTo(GameEngine.toInt(this.focusPoint.x - GameEngine.toFixed(this.screenWidth >> 1)), GameEngine
							.toInt(this.focusPoint.y - GameEngine.toFixed(this.screenHeight >> 1)), GameEngine.toFixed(10));
				} else {
					this.cameraPos.setPosition(GameEngine.toInt(this.focusPoint.x - GameEngine.toFixed(this.screenWidth >> 1)), GameEngine
							.toInt(this.focusPoint.y - GameEngine.toFixed(this.screenHeight >> 1)));
				}
		}

		// Phase 1 makes update wait for the camera motion to end before it returns to phase 0.
		this.setAttackPhase(1);
	}

	/**
	 * The listed stages hand control to the enemy. Stage 19 only does so when exitTarget is set.
	 * The case falls through on purpose into the default cleanup, which every stage reaches.
	 */
	public final void exitState(int id) {
		switch (this.storyStage) {
			case 4 :
			case 15 :
			case 19 :
			case 20 :
			case 24 :
			case 25 :
				if (this.storyStage != 19 || null != this.exitTarget) {
					this.escorting = true;
					// The bounds span a third of cameraWidth on either side of the player-centred
					// camera x. With player x 1000 and cameraWidth 300, rightBound is 950 and
					// leftBound is 750.
					this.rightBound = this.player.position.x - (this.cameraWidth >> 1) + this.cameraWidth / 3;
					this.leftBound = this.player.position.x - (this.cameraWidth >> 1) - this.cameraWidth / 3;
					this.player.setActive(false);
					this.player.mode = 0;
					this.currentEnemy.frozen = false;
					// Only walkers (kind 5) and turrets (kind 12) get a state change here. Other
					// kinds are only unfrozen.
					if (this.currentEnemy.kind == 5) {
						((Walker) this.currentEnemy).changeState(1);
					}

					if (this.currentEnemy.kind == 12) {
						((Turret) this.currentEnemy).changeState(1);
					}
				}
			default :
				// Every stage except 21 and 28 resets the sequence.
				if (this.storyStage != 21) {
					if (this.storyStage != 28) {
						this.resetSequence();
					}
				}

				// Stages 4 and 20 move the boss to state 19 and return to state 2 with escorting
				// on.
				if (this.storyStage == 4 || this.storyStage == 20) {
					((Boss) this.currentEnemy).changeState(19);
					this.escorting = true;
					this.resetSequence();
					this.changeState(2);
				}

				super.exitState(id);
		}
	}

	/**
	 * The aim indicator is hidden on every phase change and shown again only for phase 3.
	 */
	public final void setAttackPhase(int phase) {
		// The attackPhase field is set after the switch, so code called from here still sees the
		// old phase.
		this.getAimIndicator().setVisible(false);
		switch (phase) {
			case 2 :
				// Phase 2 only acts on level 9, where it starts the enemy's move toward the first
				// type 16 spawn. update's state 3 phase 2 then drives that move.
				if (this.levelId == 9) {
					Entity marker = this.findEnemyByType(16);
					this.currentEnemy.animator.play(1, 2, -1);
					this.currentEnemy.position.moveTo(GameEngine.toInt(marker.position.x), GameEngine.toInt(marker.position.y), GameEngine.toFixed(5));
					break;
				}
				break;
			case 3 :
				// Glides the camera back to centre on the player, with 15 as the last argument.
				// update waits for it in state 2 phase 3.
				this.cameraPos.glideTo(GameEngine.toInt(this.player.position.x - GameEngine.toFixed(this.screenWidth >> 1)), GameEngine
						.toInt(this.player.position.y - GameEngine.toFixed(this.screenHeight >> 1)), 15);
				this.getAimIndicator().setVisible(true);
		}

		this.attackPhase = phase;
	}

	public final boolean isSkippable() {
		// Always false.
		return false;
	}

	/**
	 * Linear search of the spawns that returns the first one with the given type, or null if none
	 * matches. Spawns removed during load step 6, such as the type 8 start and wave 1 enemies, are
	 * no longer found.
	 */
	private Actor findEnemyByType(int typeId) {
		int index = 0;

		while (index < this.levelData.spawns.size()) {
			Actor spawn = (Actor) this.levelData.spawns.elementAt(index);
			if (spawn.typeId == typeId) {
				return spawn;
			}

			++index;
		}

		return null;
	}

	public final Enemy spawnEnemy(Actor placement) {
		if (placement == null) {
			System.out.println("Placement null!");
		}

		// The spawn point is the placement's centre: its toInt position plus half its width and
		// height.
		int centerX = GameEngine.toInt(placement.position.x) + (placement.width >> 1);
		int centerY = GameEngine.toInt(placement.position.y) + (placement.height >> 1);
		Enemy enemy;
		// The placement type picks the enemy class. The four Hazard types differ only in the last
		// constructor argument. Unknown types are logged and built as that argument 1 Hazard.
		switch (placement.typeId) {
			case 6 :
				enemy = new Trooper(this, placement, centerX, centerY);
				break;
			case 12 :
				enemy = new Walker(this, placement, centerX, centerY);
				// On level 13 a walker starts at stage 1.
				if (this.levelId == 13) {
					((Walker) enemy).stage = 1;
				}

				this.currentEnemy = enemy;
				break;
			case 25 :
				enemy = new Hazard(this, placement, centerX, centerY, 1);
				break;
			case 30 :
				enemy = new Hazard(this, placement, centerX, centerY, 10);
				break;
			case 35 :
				enemy = new Hazard(this, placement, centerX, centerY, 2);
				break;
			case 36 :
				enemy = new Hazard(this, placement, centerX, centerY, 11);
				break;
			case 38 :
				enemy = new Turret(this, placement, centerX, centerY);
				System.out.println("Megatron placement read");
				// A turret replaces the current enemy only when that enemy is of kind 12.
				if (this.currentEnemy != null && this.currentEnemy.kind == 12) {
					this.currentEnemy = enemy;
				}
				break;
			case 42 : {
				enemy = new Boss(this, placement, centerX, centerY);
				// The blast sprite comes from the template cache, so repeated bosses share one
				// Sprite.
				Sprite blastSprite = this.getTemplate(84);
				this.bossAnimator = new Animator();
				this.bossAnimator.bind(GameData.BOSS_SLOT, blastSprite);
				this.currentEnemy = enemy;
				Boss boss = (Boss) enemy;
				boss.owner = this.rootGroup;
				if (this.levelId == 12) {
					boss.speedLevel = 1;
				}

				enemy.init();
				boss.spawnData = placement;
				// homePoint is the placement position. The anchor is shifted left by the body's
				// pose x less the placement width. The boss is drawn 154 right of and 30 below the
				// anchor, with a hit box built from the ActionListener sizes.
				boss.homePoint = new Motion(GameEngine.toInt(boss.spawnData.position.x), GameEngine.toInt(boss.spawnData.position.y));
				boss.anchor = new Motion(GameEngine.toInt(boss.homePoint.x) - (boss.body.pose.x - GameEngine.toInt(boss.spawnData.width)), GameEngine.toInt(boss.homePoint.y));
				boss.position = new Motion(154 + GameEngine.toInt(boss.anchor.x), 30 + GameEngine.toInt(boss.anchor.y));
				boss.boxX = 0;
				boss.boxY = ActionListener.WIDTH;
				boss.boxWidth = ActionListener.HEIGHT;
				boss.boxHeight = ActionListener.WIDTH;
				break;
			}
			default :
				System.out.println(new StringBuffer().append("Unknown enemy spawn: ").append(Integer.toString(placement.typeId)).toString());
				enemy = new Hazard(this, placement, centerX, centerY, 1);
		}

		// Every enemy takes its layer and depth from its placement, is added to actors for update
		// and render, and gets the player as its hero.
		enemy.layer = enemy.depth = placement.layer;
		enemy.init();
		this.actors.addElement(enemy);
		enemy.hero = this.player;
		return enemy;
	}

	/**
	 * Builds each listed sprite once, from image ids with named frames, and caches it. Ids not
	 * listed return null and are not cached, so every call for them returns null again.
	 */
	public final Sprite getTemplate(int id) {
		Integer key = new Integer(id);
		if (this.templates.containsKey(key)) {
			return (Sprite) this.templates.get(key);
		}
		Sprite sprite = null;
		switch (id) {
			case 28 : {
				sprite = new Sprite(28);
				Frame firstFrame = new Frame(29, 30);
				Frame secondFrame = new Frame(31, 32);
				Frame thirdFrame = new Frame(33, 34);
				sprite.addFrame("optimus_master", firstFrame);
				sprite.addFrame("optimus_alpha", secondFrame);
				sprite.addFrame("optimus_cannon", thirdFrame);
				this.templates.put(key, sprite);
				break;
			}
			case 35 : {
				sprite = new Sprite(35);
				Frame firstFrame = new Frame(36, 37);
				Frame secondFrame = new Frame(38, 39);
				sprite.addFrame("ship", firstFrame);
				sprite.addFrame("ship_shadow", secondFrame);
				this.templates.put(key, sprite);
				break;
			}
			case 40 : {
				sprite = new Sprite(40);
				Frame firstFrame = new Frame(41, 42);
				Frame secondFrame = new Frame(43, 44);
				sprite.addFrame("sentinel_master", firstFrame);
				sprite.addFrame("sentinel_alpha", secondFrame);
				this.templates.put(key, sprite);
				break;
			}
			case 45 : {
				sprite = new Sprite(45);
				Frame firstFrame = new Frame(46, 47);
				Frame secondFrame = new Frame(50, 51);
				sprite.addFrame("dreadbots_master", firstFrame);
				sprite.addFrame("dreadwind_shadow", secondFrame);
				Frame thirdFrame = new Frame(48, 49);
				Frame fourthFrame = new Frame(52, 53);
				sprite.addFrame("dreadwind_alpha", thirdFrame);
				sprite.addFrame("dreadwind_electricity", fourthFrame);
				this.templates.put(key, sprite);
				break;
			}
			case 54 : {
				sprite = new Sprite(54);
				Frame firstFrame = new Frame(55, 56);
				Frame secondFrame = new Frame(57, 58);
				sprite.addFrame("bumblebee_master", firstFrame);
				sprite.addFrame("bumblebee_alpha", secondFrame);
				this.templates.put(key, sprite);
				break;
			}
			case 59 : {
				sprite = new Sprite(59);
				Frame firstFrame = new Frame(60, 61);
				Frame secondFrame = new Frame(62, 63);
				Frame thirdFrame = new Frame(64, 65);
				sprite.addFrame("mega_master", firstFrame);
				sprite.addFrame("megatron_alpha", secondFrame);
				sprite.addFrame("mega_electricity", thirdFrame);
				this.templates.put(key, sprite);
				break;
			}
			case 66 : {
				sprite = new Sprite(66);
				Frame firstFrame = new Frame(67, 68);
				Frame secondFrame = new Frame(69, 70);
				sprite.addFrame("girder", firstFrame);
				sprite.addFrame("girder_electricity", secondFrame);
				this.templates.put(key, sprite);
				break;
			}
			case 71 : {
				sprite = new Sprite(71);
				Frame firstFrame = new Frame(72, 73);
				Frame secondFrame = new Frame(74, 75);
				sprite.addFrame("driller_master", firstFrame);
				sprite.addFrame("driller_alpha", secondFrame);
				this.templates.put(key, sprite);
				break;
			}
			case 76 :
				sprite = new Sprite(76);
				sprite.addFrame("driller_damage", new Frame(77, 78));
				this.templates.put(key, sprite);
				break;
			case 79 : {
				sprite = new Sprite(79);
				Frame firstFrame = new Frame(80, 81);
				Frame secondFrame = new Frame(82, 83);
				sprite.addFrame("shockwave_master", firstFrame);
				sprite.addFrame("shockwave_alpha", secondFrame);
				this.templates.put(key, sprite);
				break;
			}
			case 84 :
				sprite = new Sprite(84);
				sprite.addFrame("plasmaBlast", new Frame(85, 86));
				this.templates.put(key, sprite);
				break;
			case 87 :
				sprite = new Sprite(87);
				sprite.addFrame("crate", new Frame(88, 89));
				this.templates.put(key, sprite);
				break;
			case 90 :
				sprite = new Sprite(90);
				sprite.addFrame("electricity", new Frame(91, 92));
				this.templates.put(key, sprite);
				break;
			case 96 : {
				sprite = new Sprite(96);
				Frame firstFrame = new Frame(97, 98);
				Frame secondFrame = new Frame(99, 100);
				sprite.addFrame("generator_paperdoll", firstFrame);
				sprite.addFrame("generator_electricity", secondFrame);
				this.templates.put(key, sprite);
				break;
			}
			default :
				break;
		}

		return sprite;
	}

	/**
	 * True only when the actor is strictly right of limitPoint. An actor at exactly limitPoint's x
	 * counts as within the limit.
	 */
	protected final boolean isBeyondLimit(Actor actor) {
		if (actor.position.x <= this.limitPoint.x) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Locks the camera to a third of cameraWidth on either side of its current x. With camera x
	 * 600 and width 300, the range is 500..700. The assault then starts at step 1 with this
	 * target.
	 */
	public final void beginAssault(Actor target) {
		this.rightBound = this.cameraPos.x + this.cameraWidth / 3;
		this.leftBound = this.cameraPos.x - this.cameraWidth / 3;
		this.attackActive = true;
		this.retreating = false;
		this.assaultStep = 1;
		this.pendingTarget = target;
		this.queuePendingAttackers();
	}

	/**
	 * Fills pendingAttackers for the current assaultStep. update calls it again whenever the list
	 * empties, so each emptied wave brings on the next.
	 */
	private void queuePendingAttackers() {
		try {
			this.pendingAttackers.removeAllElements();
			if (this.assaultStep == 1) {
				// first step: enemies already in play that belong to the target
				for (int index = 0; index < this.actors.size(); ++index) {
					Entity entity;
					Enemy enemy;
					// Step 1 gathers enemies already in actors (category 1) whose boss is owned by
					// the target. They are given the target and need no new spawn.
					if ((entity = (Entity) this.actors.elementAt(index)).category == 1 && (enemy = (Enemy) entity).boss != null && enemy.boss.owner == this.pendingTarget) {
						enemy.target = this.pendingTarget;
						this.pendingAttackers.addElement(enemy);
					}
				}

				++this.assaultStep;
				// If no such enemy exists, the call runs again at once as step 2, so the first
				// wave of spawns is not a frame late.
				if (this.pendingAttackers.size() == 0) {
					this.queuePendingAttackers();
					return;
				}
			} else {
				// later steps: spawn the placements of the current wave
				for (int index = 0; index < this.levelData.spawns.size(); ++index) {
					Actor spawn = (Actor) this.levelData.spawns.elementAt(index);
					switch (spawn.typeId) {
						case 6 :
						case 12 :
						case 25 :
						case 30 :
						case 35 :
						case 36 :
						case 37 :
						case 38 :
						case 42 :
							// A placement joins only when its wave equals the current step and its
							// parent is the target. With assaultStep 3, only wave 3 placements
							// under the target are spawned, activated and queued.
							if (spawn.wave == this.assaultStep && spawn.parent == this.pendingTarget) {
								Enemy enemy = this.spawnEnemy(spawn);
								enemy.target = this.pendingTarget;
								enemy.activate();
								this.pendingAttackers.addElement(enemy);
							}
							break;
						default :
							break;
					}
				}

				// No placement for this step ends the assault. If the player-centred camera x is
				// right of leftBound, the camera moves back to the player. Otherwise scrollFloor
				// is pinned to the current camera x. The player is then reactivated with zero
				// velocity and starts retreating.
				if (this.pendingAttackers.size() == 0) {
					this.attackActive = false;
					if (this.player.position.x - GameEngine.toFixed(this.screenWidth >> 1) > this.leftBound) {
						this.cameraPos.moveTo(GameEngine.toInt(this.player.position.x - GameEngine.toFixed(this.screenWidth >> 1)), GameEngine
								.toInt(this.player.position.y - GameEngine.toFixed(this.screenHeight >> 1)), GameEngine.toFixed(30));
					} else {
						this.scrollFloor = this.cameraPos.x;
					}

					this.player.setActive(true);
					this.player.velocity.x = 0;
					this.player.velocity.y = 0;
					this.retreating = true;
					this.startRetreat();
				}

				++this.assaultStep;
			}
			return;
		} catch (Exception e) {
			return;
		}
	}
}
