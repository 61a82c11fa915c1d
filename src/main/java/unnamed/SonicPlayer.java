/*
 * Runs the player character. It handles input, physics and collision against the tile map each
 * frame, and draws the character. It also keeps static game-wide counters for lives, rings, score,
 * time and power-ups, and draws the HUD, the stage result panel and a menu list. Each update()
 * picks one motion mode (dead, attached, spin dash, track, scripted, or state 0 ground, 1 air, 2
 * standing on a platform object) and sets velocity. applyMovement() then spends this frame's
 * displacement in deltaX/deltaY through moveOnGround, moveAndCollide or moveAttached until it is
 * used up or stopMoving is set. Positions are fixed point with 64 units per pixel and 512 per map
 * cell, posX is the body centre, posY the feet, and angles are degrees. The five static TileProbe
 * fields are shared scratch buffers filled by MapLoader.loadCell, so a probe's contents hold only
 * until the next load into it.
 */
package unnamed;

import java.util.Vector;

/**
 * Extends MovingObject, whose inherited fields (posX, posY, velX, velY, delta, hitBox, layer) and
 * setVelX/setVelY are used throughout. In state 0 the motion lives in groundSpeed along the slope
 * instead of velX/velY, and the velocity accessors below convert between the two.
 */
public final class SonicPlayer extends MovingObject {
    /**
     * Puts every flag in its idle value, places the body at x 512 (8 pixels), makes the camera
     * follow and jump to it, and starts in state 1 (airborne) on layer 1 with animation 1. The
     * shield, invincibility and extra-life animations are static and built only while still null,
     * so later instances reuse them until clearSpriteCaches clears most of them.
     */
    public SonicPlayer() {
        this.respawnPending = false;
        this.hitLeftWall = false;
        this.hitRightWall = false;
        this.lookDir = 0;
        this.lookDelay = 10;
        this.deltaX = 0;
        this.deltaY = 0;
        this.sideOffset = 0;
        this.slipping = false;
        this.slipTimer = 2;
        this.spinJump = false;
        this.solidBox = new Bounds();
        this.animLocked = false;
        this.launching = false;
        this.launchFromTrack = false;
        this.dead = false;
        this.deathHandled = false;
        this.inputLocked = false;
        this.spawning = false;
        this.speedBoost = false;
        this.speedBoostArmed = false;
        // Lets a ceiling hit while standing on a platform object (state 2) kill the player in the
        // rising branch of moveAndCollide.
        this.canDieOnCeiling = true;
        this.posX = 512;
        this.posY = 0;
        // Camera follows this instance from now on; snapToTarget moves the view straight to it
        // instead of easing.
        Camera.setTarget(this);
        Camera.snapToTarget();
        this.sonicAnim = new Animation("/animation/sonic_test").createPlayer();
        this.effectAnim = new Animation("/animation/effect").createPlayer();
        this.animId = 1;
        this.state = 1;
        this.layer = 1;
        if (barrierAnim == null) {
            barrierAnim = new Animation("/animation/baria").createPlayer(0, true, 0);
        }
        if (greenBarrierAnim == null) {
            greenBarrierAnim = new Animation("/animation/g_baria").createPlayer(0, true, 0);
        }
        if (mutekiAnim == null) {
            mutekiAnim = new Animation("/animation/muteki");
        }
        if (mutekiEffectAnim == null) {
            mutekiEffectAnim = mutekiAnim.createPlayer(0, true, 0);
        }
        if (oneUpAnim == null) {
            oneUpAnim = new Animation("/animation/1up_effect").createPlayer(0, false, 0);
            // oneUpAnim is drawn by drawHud at x oneUpOffset; applyItem and addRings move it to
            // the screen width when a life is gained.
            oneUpOffset = -20;
        }
        loadImages();
    }

    /**
     * HUD images are static and loaded only when still null, so repeated construction keeps the
     * first loaded images.
     */
    private static void loadImages() {
        if (ringImage == null) {
            ringImage = Image.load("/title/ui_ring.png");
        }
        if (sonicImage == null) {
            sonicImage = Image.load("/title/ui_sonic.png");
        }
    }

    /**
     * Runs one frame of player logic, and the order matters. Queued item effects come first, then
     * timers. Next comes one exclusive mode that returns early (respawn on ground, dead, attached,
     * spin dash, track, scripted). Otherwise it sets input locks and speed constants, runs the
     * per-state velocity update and the collision move, and ends with clamps to the camera limits,
     * which can kill the player.
     */
    public final void update() {
        // queued item effects are applied after their delay runs out
        for (int i = 0; i < 5; i++) {
            // Slot [i][0] holds an item id or -1 when free; [i][1] counts frames left. queueItem
            // sets 20, so the item is applied on the twentieth update after it was queued and the
            // slot is freed right after.
            if (effectSlots[i][0] >= 0) {
                if (effectSlots[i][1] > 0) {
                    effectSlots[i][1]--;
                }
                if (effectSlots[i][1] == 0) {
                    this.applyItem(effectSlots[i][0]);
                    effectSlots[i][0] = -1;
                }
            }
        }
        // Wall flags describe only this frame: movers and onEvent set them during the move, and
        // the end of update kills the player if both were set, i.e. pressed between two walls.
        this.hitLeftWall = false;
        this.hitRightWall = false;
        // hurtTimer counts down the 32 blinking frames set by takeHit; drawPlayer skips the sprite
        // on odd values.
        if (this.hurtTimer > 0) {
            this.hurtTimer--;
        }
        if (invincibleTimer > 0) {
            invincibleTimer--;
        }
        // While a respawn is pending, x is pinned to respawnX. On the ground all motion stops and
        // the frame ends; in the air the fall continues with x speed zeroed and input locked.
        if (this.respawnPending) {
            if (this.state == 0) {
                this.posX = this.respawnX;
                this.setVelX(0);
                this.setVelY(0);
                this.animId = 0;
                return;
            }
            if (this.state == 1) {
                this.posX = this.respawnX;
                this.velX = 0;
                this.lockInput();
            }
        }
        // After die() the body ignores tiles and objects and just falls with gravity. Once it is
        // 3072 units (48 pixels) below the bottom of the view, y is held there. deathHandled makes
        // the outcome run exactly once: game mode 1 always retries, otherwise a life is spent to
        // retry, or the game ends at zero lives.
        if (this.dead) {
            this.velY += StageObject.gravity;
            this.posX += this.velX;
            this.posY += this.velY;
            // Precedence: the addition runs before the shift, so this is ((camera y + view height)
            // in pixels << 6) + 3072.
            if (this.posY > (Camera.getPosition().y + Camera.viewHeight << 6) + 3072) {
                this.posY = (Camera.getPosition().y + Camera.viewHeight << 6) + 3072;
                if (!this.deathHandled) {
                    if (StageObject.gameMode == 1) {
                        Config.retryStage();
                    } else if (lives > 0) {
                        lives--;
                        Config.retryStage();
                    } else {
                        Config.gameOver();
                    }
                    this.deathHandled = true;
                }
            }
            return;
        }
        // lookDir is cleared every frame and set again by ground input (1 up, 2 down); getFocusY
        // reads it to pan the camera.
        this.lookDir = 0;
        this.attachReady = false;
        // While attached, the target object moves the player through its own update. attachReady
        // is set only after that update ran, so isAttachedTo reports true only in a frame where
        // the target actually moved the player.
        if (this.attached) {
            if (this.attachTarget != null) {
                this.attachTarget.update();
                this.attachReady = true;
            }
            return;
        }
        this.animLocked = false;
        // tickSpinDash may release the dash and clear spinDashing. In that case the frame goes on
        // with normal motion, so the release speed takes effect at once. While the dash is still
        // held, only the move itself runs.
        if (this.spinDashing) {
            this.tickSpinDash();
            if (this.spinDashing) {
                this.applyMovement();
                return;
            }
        } else if (this.effectId == 1 || this.effectId == 2) {
            this.effectId = -1;
        }
        // On a track the player is moved by moveSmooth, which checks objects but not tiles.
        // Without a track object yet, it falls with gravity. With one, slopeAccel adds to
        // groundSpeed (negated when the track is not forward), and the step comes from the track's
        // stepX/stepY scaled by its Scale. With no slope force, stepX/stepY are multiplied by the
        // sign of groundSpeed.
        if (this.onTrack) {
            this.lockInput();
            if (this.track == null) {
                this.velY += StageObject.gravity;
                this.moveSmooth(this.posX, this.posY, this.posX + this.velX, this.posY + this.velY);
            } else {
                int accel = this.track.slopeAccel(StageObject.gravity);
                if (!this.track.isForward()) {
                    accel = -accel;
                }
                if (accel != 0) {
                    Scale scale = this.track.getScale();
                    this.groundSpeed += accel;
                    this.moveSmooth(this.posX, this.posY, this.posX + scale.scaledX(this.track.stepX(this.groundSpeed)), this.posY + scale.scaledY(this.track.stepY(this.groundSpeed)));
                } else {
                    this.moveSmooth(this.posX, this.posY, this.posX + (this.groundSpeed < 0 ? -1 : 1) * this.track.stepX(this.groundSpeed), this.posY + (this.groundSpeed < 0 ? -1 : 1) * this.track.stepY(this.groundSpeed));
                }
            }
            // trackEnding hands over to free fall only once the body has started to descend (velY
            // > 0), so it does not drop back while still rising off the track end.
            if (this.trackEnding && this.velY > 0) {
                this.trackEnding = false;
                this.onTrack = false;
                this.state = 1;
            }
            return;
        }
        // Scripted movement bypasses physics. Phase 0 glides toward the target 250 units per frame
        // on each axis independently, snapping onto it when a step passes it, then switches to
        // phase 1 with the script speeds. Phase 1 drifts by velocity. Phase 2 drifts but clamps at
        // the target.
        if (this.scripted) {
            int startX = this.posX;
            int startY = this.posY;
            switch (this.scriptPhase) {
                case 0:
                    // Example: posX 1000 and target 1400 give 1250, then 1500 clamped to 1400, so
                    // the glide ends exactly on the target and the equality test below can switch
                    // phases.
                    if (this.posX < this.scriptTargetX) {
                        this.posX += 250;
                        if (this.posX >= this.scriptTargetX) {
                            this.posX = this.scriptTargetX;
                        }
                    } else if (this.posX > this.scriptTargetX) {
                        this.posX -= 250;
                        if (this.posX <= this.scriptTargetX) {
                            this.posX = this.scriptTargetX;
                        }
                    }
                    if (this.posY < this.scriptTargetY) {
                        this.posY += 250;
                        if (this.posY >= this.scriptTargetY) {
                            this.posY = this.scriptTargetY;
                        }
                    } else if (this.posY > this.scriptTargetY) {
                        this.posY -= 250;
                        if (this.posY <= this.scriptTargetY) {
                            this.posY = this.scriptTargetY;
                        }
                    }
                    if (this.posX == this.scriptTargetX && this.posY == this.scriptTargetY) {
                        this.scriptPhase = 1;
                        this.velX = this.scriptSpeedX;
                        this.velY = this.scriptSpeedY;
                    }
                    break;
                case 1:
                    this.posX += this.velX;
                    this.posY += this.velY;
                    break;
                case 2:
                    this.posX += this.velX;
                    this.posY += this.velY;
                    if (this.velX != 0) {
                        if (this.velX > 0 && this.posX > this.scriptTargetX) {
                            this.posX = this.scriptTargetX;
                        } else if (this.velX < 0 && this.posX < this.scriptTargetX) {
                            this.posX = this.scriptTargetX;
                        }
                    }
                    if (this.velY != 0) {
                        if (this.velY > 0 && this.posY > this.scriptTargetY) {
                            this.posY = this.scriptTargetY;
                        } else if (this.velY < 0 && this.posY < this.scriptTargetY) {
                            this.posY = this.scriptTargetY;
                        }
                    }
                    // Stays in phase 2 while an axis that is moving, has no script speed and has
                    // not reached its target is still travelling. Once none remain, the script
                    // speeds become the velocity and phase 1 takes over.
                    if (this.velX != 0 && this.posX != this.scriptTargetX && this.scriptSpeedX == 0 || this.velY != 0 && this.posY != this.scriptTargetY && this.scriptSpeedY == 0) {
                        break;
                    }
                    this.velX = this.scriptSpeedX;
                    this.velY = this.scriptSpeedY;
                    this.scriptPhase = 1;
                    break;
                default:
                    break;
            }
            // moveSmooth replays the path from the frame's start in 512-unit steps, so objects
            // along a scripted path still receive collisions; animation 4 is forced for the whole
            // script.
            this.moveSmooth(startX, startY, this.posX, this.posY);
            this.animId = 4;
            return;
        }
        // Auto-run counts down its start delay and locks input; updateGroundMotion and
        // updateAirborne treat autoRun as holding right.
        if (this.autoRun) {
            if (this.autoRunDelay > 0) {
                this.autoRunDelay--;
            }
            this.inputLocked = true;
        }
        // In forced walk, any ground x speed is removed (see setVelX for what that leaves on a
        // slope) and input is locked; the air updates read forcedWalk together with facingRight as
        // a held direction.
        if (this.forcedWalk) {
            if (this.facingRight) {
                if (this.state == 0) {
                    this.setVelX(0);
                }
            } else if (this.state == 0) {
                this.setVelX(0);
            }
            this.inputLocked = true;
        }
        // A speed boost locks input, forces animation 4 and clears the roll chain. prevAnim is set
        // to 4 so the chain in the motion update finds nothing to continue.
        if (this.speedBoost) {
            this.inputLocked = true;
            this.animId = 4;
            this.prevAnim = this.animId;
            this.rollTimer = 0;
            this.rollStage = 0;
        }
        // Input is disabled only around the per-state motion update and re-enabled right after it,
        // so a lock covers one frame and must be requested again every frame it should last.
        if (this.inputLocked) {
            Input.setEnabled(false);
        }
        // hurtNoControl lasts only while hurt animation 12 is showing; any other animation ends
        // it, and updateAirborne ignores direction keys until then.
        if (this.hurtNoControl) {
            if (this.animId != 12) {
                this.hurtNoControl = false;
            }
            System.out.println(new StringBuffer().append("hurtNoControl:").append(this.hurtNoControl).toString());
        }
        // While speedTimer runs, every movement constant is doubled by a left shift, e.g. top
        // speed 1280 becomes 2560 and accel 44 becomes 88. Otherwise the base values are copied.
        // Copying every frame keeps the cur* values in step with the static tuning fields.
        if (speedTimer > 0) {
            speedTimer--;
            this.curAccel = accel << 1;
            this.curRunAccel = runAccel << 1;
            this.curDecel = decel << 1;
            this.curFriction = friction << 1;
            this.curTopSpeed = topSpeed << 1;
        } else {
            this.curAccel = accel;
            this.curRunAccel = runAccel;
            this.curDecel = decel;
            this.curFriction = friction;
            this.curTopSpeed = topSpeed;
        }
        // State 0 is ground (groundSpeed along the slope), 1 free air, 2 standing on a platform
        // object, whose update works on velX while the platform carries the body. During a spawn
        // the body hovers with zero velocity until the camera reports it has settled.
        switch (this.state) {
            case 0:
                this.updateGroundMotion();
                break;
            case 1:
                this.updateAirborne();
                if (this.spawning) {
                    this.velX = 0;
                    this.velY = 0;
                    if (Camera.isSettled()) {
                        this.spawning = false;
                    }
                }
                break;
            case 2:
                this.updateAirMotion();
                break;
            default:
                break;
        }
        if (this.inputLocked) {
            Input.setEnabled(true);
            this.inputLocked = false;
        }
        // The spring flag lasts one frame. updateGroundMotion used it to triple the slope force;
        // here it shows animation 30 on the ground and then clears.
        if (this.springActive) {
            if (this.state == 0) {
                this.animId = 30;
            }
            this.springActive = false;
        }
        // Refreshes solidBox for the current pose before moving; collideAt refreshes it again
        // after each step of the move.
        this.refreshSolidBox();
        this.applyMovement();
        switch (this.state) {
            case 0:
                // Checks whether the player is too slow to hold a steep surface and, if so, nudges
                // speed and blocks direction input for a few frames.
                this.updateIdleCooldown();
                // During auto-run the camera gets a lower bound from the top of the player's box:
                // cornerY in pixels plus 100.
                if (this.autoRun) {
                    Camera.setMaxY((this.cornerY >> 6) + 100);
                }
                // Once auto-run has passed its delay and reached top speed, animation 35 starts,
                // moving to 36 once 35 has ended; 4, 35 and 36 are left as they are. drawPlayer
                // calls Config.endStage when 35 or 37 reports ended.
                if (this.autoRun && this.autoRunDelay == 0 && this.groundSpeed >= topSpeed) {
                    if (this.animId == 35 && this.sonicAnim.ended) {
                        this.animId = 36;
                    }
                    if (this.animId != 4 && this.animId != 35 && this.animId != 36) {
                        this.animId = 35;
                    }
                }
                if (this.forcedWalk) {
                    this.animId = 37;
                }
                break;
            default:
                break;
        }
        // Keeps the body inside the camera limits, which are in pixels (hence << 6). The 512
        // margin is half the 1024-unit body width and 1536 is the standing height above the feet.
        // Velocity pointing out of bounds is zeroed. The right limit is enforced only when it
        // differs from the camera width.
        if (this.posX - 512 < Camera.leftLimit << 6) {
            this.posX = (Camera.leftLimit << 6) + 512;
            if (this.getVelX() < 0) {
                this.setVelX(0);
            }
        }
        if (Camera.rightLimit != Camera.getWidth() && this.posX + 512 > Camera.rightLimit << 6) {
            this.posX = (Camera.rightLimit << 6) - 512;
            if (this.getVelX() > 0) {
                this.setVelX(0);
            }
        }
        if (this.posY - 1536 < Camera.topLimit << 6) {
            this.posY = (Camera.topLimit << 6) + 1536;
            if (this.getVelY() < 0) {
                this.setVelY(0);
            }
        }
        // Dropping below the bottom limit kills the player; the dead test keeps die() from running
        // again while the body falls there.
        if (!this.dead && this.posY > Camera.bottomLimit << 6) {
            this.posY = Camera.bottomLimit << 6;
            this.die();
        }
        // Both walls touched in the same frame means the body is squeezed between them, which is
        // treated as a death.
        if (this.hitLeftWall && this.hitRightWall) {
            this.die();
        }
    }

    /**
     * Drawing is skipped entirely while setVisible(false) is in effect.
     */
    public final void render(GraphicsContext graphics) {
        if (this.visible) {
            this.drawPlayer(graphics);
        }
    }

    public final void renderBounds(GraphicsContext graphics) {
        this.drawBounds(graphics);
    }

    /**
     * Turns this frame's motion into deltaX/deltaY and spends it. On the ground the delta is
     * groundSpeed split by the slope angle of the cell at the last ground start point, e.g. speed
     * 1000 with a cos value of 50 gives deltaX 1000*50/100 = 500. In the air it is plain velocity.
     * The loop calls the mover again while delta remains, because movers spend only part of it per
     * call and may switch state on the way.
     */
    private void applyMovement() {
        switch (this.state) {
            case 0: {
                MapLoader.loadCell(this.moveStartX / 512, this.moveStartY / 512, this.layer, primaryProbe);
                int slope = primaryProbe.getAngle(this.angle);
                this.deltaX = this.groundSpeed * Draw.cos(slope) / 100;
                this.deltaY = this.groundSpeed * Draw.sin(slope) / 100;
                break;
            }
            case 1:
            case 2:
            case 3:
                this.deltaX = this.velX;
                this.deltaY = this.velY;
                break;
            default:
                break;
        }
        // slipping lasts while slipTimer runs down from the 2 set when leaving a slope. A body
        // that is not slipping has its timer forced to 0. While slipping, moveAndCollide skips its
        // landing probes, so a body thrown off a slope cannot land again for the rest of that
        // frame and the next.
        this.stopMoving = false;
        if (!this.slipping) {
            this.slipTimer = 0;
        }
        if (this.slipTimer > 0) {
            this.slipTimer--;
        }
        if (this.slipTimer == 0) {
            this.slipping = false;
        }
        // Re-reads state each pass, because moveOnGround can launch into the air and
        // moveAndCollide can land, and each state needs its own mover for the rest of the delta.
        do {
            switch (this.state) {
                case 0:
                    this.moveOnGround();
                    break;
                case 1:
                case 3:
                    this.moveAndCollide();
                    break;
                case 2:
                    this.moveAttached();
                    break;
                default:
                    break;
            }
        } while ((this.deltaX != 0 || this.deltaY != 0) && !this.stopMoving);
        // Top-left corner of the standing box: half the width left of centre and the full standing
        // height above the feet.
        this.cornerX = this.posX - 512;
        this.cornerY = this.posY - 1536;
    }

    /**
     * Draws the body, the dash or jump effect and any invincibility or shield overlay at
     * camera-relative pixel positions. It also advances looping animation pairs, and ends the
     * stage when a finish animation ends.
     */
    private void drawPlayer(GraphicsContext graphics) {
        TilePos camera = Camera.getPosition();
        // blink while hurt
        if (this.hurtTimer % 2 == 0) {
            // Animation 4 is drawn unrotated about the body centre. The point 512 units up along
            // the slope normal is found first, then moved 512 straight down at angle 0, so a
            // rolled body on a wall still sits in the right place. On odd hurt frames the sprite
            // is skipped but still advanced, so its timing keeps going.
            if (this.animId == 4) {
                int x = rotateOffsetX(this.posX, 0, -512, this.angle);
                int y = rotateOffsetY(this.posY, 0, -512, this.angle);
                int x2 = rotateOffsetX(x, 0, 512, 0);
                int y2 = rotateOffsetY(y, 0, 512, 0);
                this.sonicAnim.drawAt(graphics, animFrameMap[this.animId][0], (x2 >> 6) - camera.x, (y2 >> 6) - camera.y, animFlipMap[this.animId], 0);
            } else if (this.animId != 6 && this.animId != 7) {
                this.sonicAnim.drawAt(graphics, animFrameMap[this.animId][this.getFrameIndex()], (this.posX >> 6) - camera.x, (this.posY >> 6) - camera.y, animFlipMap[this.animId], this.getFlipFlags());
            } else {
                this.sonicAnim.drawAt(graphics, animFrameMap[this.animId][this.getFrameIndex()], (this.posX >> 6) - camera.x, (this.posY >> 6) - camera.y, animFlipMap[this.animId], this.facingRight ? 0 : 2);
            }
        } else {
            this.sonicAnim.update();
        }
        // The effect sprite is drawn with the body's flip flags and cleared once it has played
        // through, so each effect plays once per trigger.
        if (this.effectId > -1) {
            this.effectAnim.drawAt(graphics, this.effectId, (this.posX >> 6) - camera.x, (this.posY >> 6) - camera.y, effectFlips[this.effectId], this.getFlipFlags());
            if (this.effectAnim.ended) {
                this.effectAnim.reset();
                this.effectId = -1;
            }
        }
        // Overlay anchor above the feet, along the slope: 960 units (15 pixels) normally, 640 for
        // animations 4–7 and 18–20, 0 for 25/26. Animation 11's frame 1 uses an upright anchor
        // 1408 up.
        int drawAngle = this.angle;
        int drawY = -960;
        if (this.animId == 11 && this.getFrameIndex() == 1) {
            drawAngle = 0;
            drawY = -1408;
        } else if (this.animId != 4 && this.animId != 5 && this.animId != 6 && this.animId != 7 && this.animId != 18 && this.animId != 19 && this.animId != 20) {
            if (this.animId == 25 || this.animId == 26) {
                drawY = 0;
            }
        } else {
            drawY = -640;
        }
        int rx = rotateOffsetX(this.posX, 0, drawY, drawAngle);
        int ry = rotateOffsetY(this.posY, 0, drawY, drawAngle);
        // Invincibility overrides any shield. Every second frame it spawns a sparkle within 3
        // pixels of the anchor. Shield type 1 draws the normal barrier; type 2 draws the green
        // one.
        if (invincibleTimer > 0) {
            if (mutekiEffectAnim != null) {
                StageObject.drawAnim(graphics, mutekiEffectAnim, rx, ry);
            }
            if (StageObject.frameCounter % 2L == 0L) {
                Effect.spawn(mutekiAnim, 1, (rx >> 6) + RandomSource.range(-3, 3), (ry >> 6) + RandomSource.range(-3, 3), 0);
            }
        } else if (shieldType > 0) {
            if (shieldType == 1) {
                StageObject.drawAnim(graphics, barrierAnim, rx, ry);
            } else if (isEffectActive()) {
                StageObject.drawAnim(graphics, greenBarrierAnim, rx, ry);
            }
        }
        // Looping pairs: when 22 ends it becomes 23 and back again, and likewise 25 and 26. When
        // 35 or 37 ends the stage ends. The returns only skip the end of the method.
        if (this.sonicAnim.ended) {
            switch (this.animId) {
                case 22:
                    this.animId = 23;
                    return;
                case 23:
                    this.animId = 22;
                    return;
                case 25:
                    this.animId = 26;
                    return;
                case 26:
                    this.animId = 25;
                    return;
                case 35:
                case 37:
                    Config.endStage();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Finds the first entry of angleBands above the angle and returns that index's parity,
     * choosing column 0 or 1 of animFrameMap. Angle 30 is below 44 (index 0) and gives frame 0;
     * angle 60 is below 75 (index 1) and gives frame 1. Angles of 360 or more return 0.
     */
    private int getFrameIndex() {
        for (int i = 0; i < angleBands.length; i++) {
            if (this.angle < angleBands[i]) {
                return i % 2;
            }
        }
        return 0;
    }

    /**
     * Maps the angle to a quadrant index 0–3 for bandFlips. Band n gives (n + 1) / 2 % 4, e.g.
     * angle 100 is in band 2 and gives 1, and angle 300 is in band 7 and gives 8/2 % 4 = 0. If no
     * band matches, n ends at 9 and gives 1.
     */
    private int getDirectionIndex() {
        int n;
        for (n = 0; n < angleBands.length; n++) {
            if (this.angle < angleBands[n]) {
                n %= 8;
                break;
            }
        }
        return (n + 1) / 2 % 4;
    }

    /**
     * Facing right uses the quadrant's flags unchanged. Facing left, straight frames (index 0)
     * toggle bit 2 for the values 0, 3, 5 and 6. Diagonal frames remap 0→4, 3→7, 5→2 and 6→1. Any
     * other value passes through.
     */
    private int getFlipFlags() {
        int n = bandFlips[this.getDirectionIndex()];
        int frameIndex = this.getFrameIndex();
        if (this.facingRight) {
            return n;
        }
        if (frameIndex == 0) {
            switch (n) {
                case 0:
                case 3:
                case 5:
                case 6:
                    n ^= 2;
                    break;
                default:
                    break;
            }
        } else {
            switch (n) {
                case 0:
                    n = 4;
                    break;
                case 3:
                    n = 7;
                    break;
                case 5:
                    n = 2;
                    break;
                case 6:
                    n = 1;
                    break;
                default:
                    break;
            }
        }
        return n;
    }

    /**
     * Camera focus x in pixels: the point 768 units (half the standing height) above the feet
     * along the slope normal.
     */
    public final int getFocusX() {
        return rotateOffsetX(this.posX, 0, -768, this.angle) >> 6;
    }

    /**
     * Also advances the look-up/look-down pan, so it changes state and should run once per frame.
     * The pan works only when lookLimit exceeds 10 pixels. While no look is held, lookDelay is
     * reset to 10 and the offset eases back toward 0 by 15 per call. A held look must last 10
     * calls before the offset moves 15 pixels per call, up to ±lookLimit.
     */
    public final int getFocusY() {
        if (lookLimit > 10) {
            if (this.lookDir == 0) {
                this.lookDelay = 10;
            }
            if (this.lookDelay == 0) {
                switch (this.lookDir) {
                    case 1:
                        if (this.lookOffset < lookLimit) {
                            this.lookOffset += 15;
                            if (this.lookOffset > lookLimit) {
                                this.lookOffset = lookLimit;
                            }
                        }
                        break;
                    case 2:
                        if (this.lookOffset > -lookLimit) {
                            this.lookOffset -= 15;
                            if (this.lookOffset < -lookLimit) {
                                this.lookOffset = -lookLimit;
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else {
                this.lookDelay--;
                if (this.lookOffset > 0) {
                    this.lookOffset -= 15;
                    if (this.lookOffset < 0) {
                        this.lookOffset = 0;
                    }
                }
                if (this.lookOffset < 0) {
                    this.lookOffset += 15;
                    if (this.lookOffset > 0) {
                        this.lookOffset = 0;
                    }
                }
            }
        }
        // The offset is subtracted, so looking up (positive offset) moves the focus up the screen.
        return (rotateOffsetY(this.posY, 0, -768, this.angle) >> 6) - this.lookOffset;
    }

    /**
     * Moves a free body by deltaX/deltaY in straight-line steps of at most 512 units along the
     * longer axis, checking walls, ceiling and floor at each point. Falling (deltaY > 0) can land
     * or bump the head and slide along the ceiling. Rising (deltaY < 0) stops at a ceiling. Level
     * moves go to stepSideways. It returns after a landing or any stop and leaves the unspent
     * delta for applyMovement's loop.
     */
    private void moveAndCollide() {
        // Airborne bodies are always upright, so all rotated probe offsets below reduce to plain
        // offsets.
        this.angle = 0;
        int remainX = this.deltaX;
        int remainY = this.deltaY;
        // Step counts round up: deltaX 1300 needs (1300 + 511) / 512 = 3 steps. The axis with more
        // steps becomes the stepping axis.
        int stepsX = (Math.abs(remainX) + 512 - 1) / 512;
        int stepsY = (Math.abs(remainY) + 512 - 1) / 512;
        this.moveHorizontal = stepsX > stepsY;
        int lastX = this.posX;
        int lastY = this.posY;
        int startX = this.posX;
        int startY = this.posY;
        boolean headHit = false;
        if (remainY > 0) {
            // The loop runs steps + 1 times; step 0 checks the start point itself before anything
            // moves.
            for (int step = 0; step <= (this.moveHorizontal ? stepsX : stepsY); step++) {
                int x;
                int y;
                if (this.moveHorizontal) {
                    // Horizontal stepping: x advances 512 per step and y is interpolated as
                    // (startY*steps + remainY*step)/steps. With startY 0, remainY 1000 and 3
                    // steps, step 1 gives y 333. The last step would pass the end, so it is
                    // clamped to the exact end point.
                    x = startX + (remainX >= 0 ? 1 : -1) * 512 * step;
                    y = (startY * stepsX + remainY * step) / stepsX;
                    if (remainX > 0) {
                        if (x > startX + remainX) {
                            x = startX + remainX;
                            y = startY + remainY;
                        }
                    } else if (remainX < 0) {
                        if (x < startX + remainX) {
                            x = startX + remainX;
                            y = startY + remainY;
                        }
                    } else {
                        x = startX;
                    }
                } else {
                    // Vertical stepping mirrors the horizontal case; only a step past the end
                    // point downward is clamped, since this branch runs only with remainY > 0.
                    y = startY + (remainY >= 0 ? 1 : -1) * 512 * step;
                    x = (startX * stepsY + remainX * step) / stepsY;
                    if (y > startY + remainY) {
                        x = startX + remainX;
                        y = startY + remainY;
                    }
                }
                // Wall probes sit 512 to each side of the centre and 512 up from the feet. A hit
                // pushes the body back so its side touches the wall, and horizontal motion stops
                // only when it was heading into that wall. Both sides are checked, which lets the
                // crush test in update see two walls at once.
                int probeY = rotateOffsetY(y, 512, -512, this.angle);
                int wallX;
                if ((wallX = this.findRightWall(rotateOffsetX(x, 512, -512, this.angle), probeY)) >= 0) {
                    this.hitRightWall = true;
                    int fixedX = rotateOffsetX(wallX, -512, 512, this.angle);
                    this.posX = fixedX;
                    x = fixedX;
                    startX = fixedX;
                    if (remainX > 0) {
                        this.deltaX = 0;
                        remainX = 0;
                        this.velX = 0;
                        this.moveHorizontal = false;
                        this.stopMoving = true;
                        // Walking into a wall while standing on a platform object shows the push
                        // animation 8.
                        if (this.state == 2 && Input.isHeld(Input.KEY_RIGHT)) {
                            this.animId = 8;
                        }
                    }
                }
                probeY = rotateOffsetY(y, -512, -512, this.angle);
                if ((wallX = this.findLeftWall(rotateOffsetX(x, -512, -512, this.angle), probeY)) >= 0) {
                    this.hitLeftWall = true;
                    int fixedX = rotateOffsetX(wallX, 512, 512, this.angle);
                    this.posX = fixedX;
                    x = fixedX;
                    startX = fixedX;
                    if (remainX < 0) {
                        this.deltaX = 0;
                        remainX = 0;
                        this.velX = 0;
                        this.moveHorizontal = false;
                        this.stopMoving = true;
                        if (this.state == 2 && Input.isHeld(Input.KEY_LEFT)) {
                            this.animId = 8;
                        }
                    }
                }
                int ceilingY;
                // Head check 1536 units above the feet. findCeiling leaves groundProbe holding the
                // ceiling cell, so its angle is read here, and 360 minus that angle is the inverse
                // rotation that splits motion into along and across parts. When the ceiling is
                // within 50° of the body's angle and the across speed points into it, the body is
                // put just under it and keeps only the motion along it.
                if ((ceilingY = this.findCeiling(x, y - 1536)) >= 0) {
                    int ceilingAngle = groundProbe.getAngle(this.angle);
                    int inverse = 360 - ceilingAngle;
                    int moveAlong = (this.deltaX * Draw.cos(inverse) + this.deltaY * Draw.sin(inverse)) / 100;
                    int speedAlong = (this.velX * Draw.cos(inverse) + this.velY * Draw.sin(inverse)) / 100;
                    int speedAcross = (this.velX * Draw.sin(inverse) + this.velY * Draw.cos(inverse)) / 100;
                    int diff;
                    if ((diff = Math.abs(this.angle - ceilingAngle)) > 180) {
                        diff = 360 - diff;
                    }
                    if (speedAcross < 0 && diff < 50) {
                        System.out.println("head knock 1");
                        this.posY = y = ceilingY + 1536;
                        this.posX = x;
                        this.deltaX = moveAlong * Draw.cos(ceilingAngle) / 100;
                        this.deltaY = moveAlong * Draw.sin(ceilingAngle) / 100;
                        this.velX = speedAlong * Draw.cos(ceilingAngle) / 100;
                        this.velY = speedAlong * Draw.sin(ceilingAngle) / 100;
                        this.stopMoving = true;
                        headHit = true;
                    }
                }
                // Landing probes run only when not slipping. The feet are tried at -384, +384 and
                // 0 from the centre (6 pixels each side). A side probe lands only on a flat tile
                // (angle 0), while the centre probe, tried last, lands on any slope. sideOffset
                // keeps the offset that found ground, and moveOnGround later walks from that
                // point.
                if (!this.slipping) {
                    boolean landed = false;
                    for (int probe = 0; probe < 3; probe++) {
                        switch (probe) {
                            case 0:
                                this.sideOffset = -384;
                                break;
                            case 1:
                                this.sideOffset = 384;
                                break;
                            case 2:
                                this.sideOffset = 0;
                                break;
                            default:
                                break;
                        }
                        int floorY;
                        if ((floorY = this.findFloor(x + this.sideOffset, y)) >= 0) {
                            // findFloor used centerProbe; the landing cell is reloaded into
                            // groundProbe to read its slope angle.
                            MapLoader.loadCell(this.blockAt(x + this.sideOffset, 512), this.blockAt(floorY, 512), this.layer, groundProbe);
                            if (groundProbe.getAngle(this.angle) == 0 || probe >= 2) {
                                // On landing, the part of this frame's motion not yet covered (end
                                // point minus landing point) is projected onto the new slope so
                                // the move carries on along the ground. joinSpeed turns the air
                                // velocity into groundSpeed.
                                this.state = 0;
                                this.posY = floorY;
                                y = floorY;
                                this.posX = x;
                                this.stopMoving = false;
                                this.delta.dx = (x >> 6) - (lastX >> 6);
                                this.delta.dy = (y >> 6) - (lastY >> 6);
                                lastX = x;
                                lastY = y;
                                int leftX = startX + remainX - x;
                                int leftY = startY + remainY - y;
                                if (this.state == 2) {
                                    this.deltaX = leftX;
                                    this.deltaY = leftY;
                                } else if (this.state != 1 && this.state == 0) {
                                    MapLoader.loadCell((x + this.sideOffset) / 512, y / 512, this.layer, groundProbe);
                                    this.angle = groundProbe.getAngle(this.angle);
                                    // along is the leftover motion projected on the slope
                                    // direction. A leftover of (600, 0) with a cos value of 80
                                    // gives along 480, which is then split back into x 480*80/100
                                    // = 384.
                                    int along = (leftX * Draw.cos(this.angle) + leftY * Draw.sin(this.angle)) / 100;
                                    this.deltaX = leftX;
                                    this.deltaY = leftY;
                                    this.deltaX = along * Draw.cos(this.angle) / 100;
                                    this.deltaY = along * Draw.sin(this.angle) / 100;
                                    this.state = 0;
                                    // syncSpeed repeats the join, picks a run animation from the
                                    // new ground speed and applies an armed speed boost.
                                    this.joinSpeed();
                                    this.syncSpeed();
                                }
                                landed = true;
                                break;
                            }
                        }
                    }
                    // A landing ends the call; applyMovement's loop then continues with the ground
                    // mover for the re-aimed delta.
                    if (landed) {
                        this.collideAt(x, y);
                        return;
                    }
                }
                // A second wall check, only on the leading side, at the stepped position; unlike
                // the first it stops horizontal motion whenever it finds a wall.
                if (remainX > 0) {
                    int probeY2 = rotateOffsetY(y, 512, -512, this.angle);
                    int wallX2;
                    if ((wallX2 = this.findRightWall(rotateOffsetX(x, 512, -512, this.angle), probeY2)) >= 0) {
                        this.hitRightWall = true;
                        int fixedX = rotateOffsetX(wallX2, -512, 512, this.angle);
                        this.posX = fixedX;
                        x = fixedX;
                        startX = fixedX;
                        this.deltaX = 0;
                        remainX = 0;
                        this.velX = 0;
                        this.moveHorizontal = false;
                        this.stopMoving = true;
                    }
                } else if (remainX < 0) {
                    int probeY2 = rotateOffsetY(y, -512, -512, this.angle);
                    int wallX2;
                    if ((wallX2 = this.findLeftWall(rotateOffsetX(x, -512, -512, this.angle), probeY2)) >= 0) {
                        this.hitLeftWall = true;
                        int fixedX = rotateOffsetX(wallX2, 512, 512, this.angle);
                        this.posX = fixedX;
                        x = fixedX;
                        startX = fixedX;
                        this.deltaX = 0;
                        remainX = 0;
                        this.velX = 0;
                        this.moveHorizontal = false;
                        this.stopMoving = true;
                    }
                }
                // Commits the step unless a head hit already placed the body. The remaining delta
                // is the original move minus the distance covered from startX/startY, which a wall
                // push may have reset.
                if (!headHit) {
                    this.posX = x;
                    this.posY = y;
                    this.deltaX = remainX - (this.posX - startX);
                    this.deltaY = remainY - (this.posY - startY);
                }
                // delta records this step's movement in whole pixels (positions shifted before
                // subtracting) before collideAt runs the object checks.
                this.delta.dx = (x >> 6) - (lastX >> 6);
                this.delta.dy = (y >> 6) - (lastY >> 6);
                // collideAt clears stopMoving and an object reply may set it again; OR-ing in the
                // value from before keeps a stop caused by a wall above.
                boolean wasStopped = this.stopMoving;
                this.collideAt(x, y);
                lastX = x;
                lastY = y;
                this.stopMoving |= wasStopped;
                if (this.stopMoving) {
                    this.stopMoving = false;
                    return;
                }
            }
            return;
        }
        // Rising: the same stepping and wall checks, but the ceiling test comes first. y is moved
        // up 1536 to probe the head and restored when nothing is there.
        if (remainY < 0) {
            int step = 0;
            while (step <= (this.moveHorizontal ? stepsX : stepsY)) {
                int x;
                int y;
                if (this.moveHorizontal) {
                    x = startX + (remainX >= 0 ? 1 : -1) * 512 * step;
                    y = (startY * stepsX + remainY * step) / stepsX;
                    if (remainX > 0) {
                        if (x > startX + remainX) {
                            x = startX + remainX;
                            y = startY + remainY;
                        }
                    } else if (remainX < 0 && x < startX + remainX) {
                        x = startX + remainX;
                        y = startY + remainY;
                    }
                } else {
                    y = startY + (remainY >= 0 ? 1 : -1) * 512 * step;
                    x = (startX * stepsY + remainX * step) / stepsY;
                    // With remainY negative, passing the end point means going above it, so the
                    // clamp tests the opposite way to the falling branch.
                    if (y < startY + remainY) {
                        x = startX + remainX;
                        y = startY + remainY;
                    }
                }
                int probeY = rotateOffsetY(y, 512, -512, this.angle);
                int wallX;
                if ((wallX = this.findRightWall(rotateOffsetX(x, 512, -512, this.angle), probeY)) >= 0) {
                    this.hitRightWall = true;
                    int fixedX = rotateOffsetX(wallX, -512, 512, this.angle);
                    this.posX = fixedX;
                    x = fixedX;
                    startX = fixedX;
                    if (remainX > 0) {
                        this.deltaX = 0;
                        remainX = 0;
                        this.velX = 0;
                        this.moveHorizontal = false;
                        this.stopMoving = true;
                    }
                }
                probeY = rotateOffsetY(y, -512, -512, this.angle);
                if ((wallX = this.findLeftWall(rotateOffsetX(x, -512, -512, this.angle), probeY)) >= 0) {
                    this.hitLeftWall = true;
                    int fixedX = rotateOffsetX(wallX, 512, 512, this.angle);
                    this.posX = fixedX;
                    x = fixedX;
                    startX = fixedX;
                    if (remainX < 0) {
                        this.deltaX = 0;
                        remainX = 0;
                        this.velX = 0;
                        this.moveHorizontal = false;
                        this.stopMoving = true;
                    }
                }
                y -= 1536;
                int ceilingY;
                if ((ceilingY = this.findCeiling(x, y)) < 0) {
                    y += 1536;
                    if (!this.slipping) {
                        boolean landed = false;
                        for (int probe = 0; probe < 3; probe++) {
                            switch (probe) {
                                case 0:
                                    this.sideOffset = -384;
                                    break;
                                case 1:
                                    this.sideOffset = 384;
                                    break;
                                case 2:
                                    this.sideOffset = 0;
                                    break;
                                default:
                                    break;
                            }
                            int floorY;
                            if ((floorY = this.findFloor(x + this.sideOffset, y)) >= 0) {
                                MapLoader.loadCell(this.blockAt(x + this.sideOffset, 512), this.blockAt(floorY, 512), this.layer, groundProbe);
                                // While rising the body can still meet a floor, on slopes. A
                                // landing also needs the motion to point into the floor (across
                                // speed > 0) and the floor to be within 50° of the body's angle.
                                if (groundProbe.getAngle(this.angle) == 0 || probe >= 2) {
                                    int floorAngle = groundProbe.getAngle(this.angle);
                                    int inverse = 360 - floorAngle;
                                    int speedAcross = (this.velX * Draw.sin(inverse) + this.velY * Draw.cos(inverse)) / 100;
                                    int diff;
                                    if ((diff = Math.abs(this.angle - floorAngle)) > 180) {
                                        diff = 360 - diff;
                                    }
                                    if (speedAcross > 0 && diff < 50) {
                                        this.state = 0;
                                        this.posY = floorY;
                                        y = floorY;
                                        this.posX = x;
                                        this.stopMoving = false;
                                        this.delta.dx = (x >> 6) - (lastX >> 6);
                                        this.delta.dy = (y >> 6) - (lastY >> 6);
                                        lastX = x;
                                        lastY = y;
                                        int leftX = startX + remainX - x;
                                        int leftY = startY + remainY - y;
                                        if (this.state == 2) {
                                            this.deltaX = leftX;
                                            this.deltaY = leftY;
                                        } else if (this.state != 1 && this.state == 0) {
                                            MapLoader.loadCell((x + this.sideOffset) / 512, y / 512, this.layer, groundProbe);
                                            this.angle = groundProbe.getAngle(this.angle);
                                            int along = (leftX * Draw.cos(this.angle) + leftY * Draw.sin(this.angle)) / 100;
                                            this.deltaX = leftX;
                                            this.deltaY = leftY;
                                            this.deltaX = along * Draw.cos(this.angle) / 100;
                                            this.deltaY = along * Draw.sin(this.angle) / 100;
                                            this.state = 0;
                                            this.joinSpeed();
                                            this.syncSpeed();
                                        }
                                        landed = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (landed) {
                            this.collideAt(x, y);
                            return;
                        }
                    }
                    if (remainX > 0) {
                        int probeY2 = rotateOffsetY(y, 512, -512, this.angle);
                        int wallX2;
                        if ((wallX2 = this.findRightWall(rotateOffsetX(x, 512, -512, this.angle), probeY2)) >= 0) {
                            this.hitRightWall = true;
                            int fixedX = rotateOffsetX(wallX2, -512, 512, this.angle);
                            this.posX = fixedX;
                            x = fixedX;
                            startX = fixedX;
                            this.deltaX = 0;
                            remainX = 0;
                            this.velX = 0;
                            this.moveHorizontal = false;
                            this.stopMoving = true;
                        }
                    } else if (remainX < 0) {
                        int probeY2 = rotateOffsetY(y, -512, -512, this.angle);
                        int wallX2;
                        if ((wallX2 = this.findLeftWall(rotateOffsetX(x, -512, -512, this.angle), probeY2)) >= 0) {
                            this.hitLeftWall = true;
                            int fixedX = rotateOffsetX(wallX2, 512, 512, this.angle);
                            this.posX = fixedX;
                            x = fixedX;
                            startX = fixedX;
                            this.deltaX = 0;
                            remainX = 0;
                            this.velX = 0;
                            this.moveHorizontal = false;
                            this.stopMoving = true;
                        }
                    }
                    this.posX = x;
                    this.posY = y;
                    this.deltaX = remainX - (this.posX - startX);
                    this.deltaY = remainY - (this.posY - startY);
                    this.delta.dx = (x >> 6) - (lastX >> 6);
                    this.delta.dy = (y >> 6) - (lastY >> 6);
                    boolean wasStopped = this.stopMoving;
                    this.collideAt(x, y);
                    lastX = x;
                    lastY = y;
                    this.stopMoving |= wasStopped;
                    if (this.stopMoving) {
                        this.stopMoving = false;
                        return;
                    }
                    step++;
                    continue;
                }
                // Head hit while rising: vertical speed and delta are dropped and the body sits
                // 1536 under the ceiling. Standing on a platform object with canDieOnCeiling set
                // means being squeezed, so the player dies. Otherwise the loop ends with
                // horizontal delta kept, and the next pass through applyMovement spends it in
                // stepSideways.
                System.out.println("head knock 2");
                this.velY = 0;
                this.deltaY = 0;
                this.posY = ceilingY + 1536;
                this.posX = x;
                this.collideAt(x, this.posY);
                if (this.canDieOnCeiling && this.state == 2) {
                    this.die();
                    return;
                }
                break;
            }
            return;
        }
        // No vertical motion: stepSideways moves along x alone, and a wall it hits zeroes x
        // motion.
        if (this.stepSideways(remainX, remainY, true)) {
            this.deltaX = 0;
            this.velX = 0;
        }
    }

    /**
     * Walks the feet along the tile surface for this frame's deltaX/deltaY. Each pass advances on
     * the main axis at most to the next cell edge, then snaps the other coordinate to the surface
     * read from the tile column (floor-like angles) or row (wall-like angles). A sharp change of
     * angle, or no surface within reach, launches the body into the air. After each pass collideAt
     * runs, and the leftover delta is re-aimed along the new angle so speed follows curves.
     */
    private void moveOnGround() {
        this.moveStartX = this.posX;
        this.moveStartY = this.posY;
        // Cells are tracked for the foot point, which sits off-centre by sideOffset after a ledge
        // probe.
        int blockX = this.blockAt(this.moveStartX + this.sideOffset, 512);
        int blockY = this.blockAt(this.moveStartY, 512);
        boolean hitWall = false;
        // The starting speed is kept so that later re-projections can restore its sign if rounding
        // flips it.
        this.prevGroundSpeed = this.groundSpeed;
        MapLoader.loadCell((this.moveStartX + this.sideOffset) / 512, this.moveStartY / 512, this.layer, primaryProbe);
        int startAngle;
        int curAngle = startAngle = primaryProbe.getAngle(this.angle);
        // on flat ground the first pass does not advance sideways
        boolean skipAdvance = startAngle == 0;
        this.stopMoving = false;
        while (true) {
            int stepStartX = this.moveStartX;
            int stepStartY = this.moveStartY;
            boolean done = false;
            this.stepDX = 0;
            this.stepDY = 0;
            // primaryProbe still holds the cell reached by the previous pass. Angle differences
            // wrap at 360, so 350 against 10 counts as 20, not 340.
            int newAngle = primaryProbe.getAngle(curAngle);
            int diff;
            if ((diff = Math.abs(curAngle - newAngle)) > 180) {
                diff = 360 - diff;
            }
            // A change of 45° or more in one pass is too sharp to follow. The body leaves from the
            // start of this pass with velocity along the old angle, and slipping stops it landing
            // straight back.
            if (diff >= 45) {
                this.posX = this.moveStartX;
                this.posY = this.moveStartY;
                this.slipping = true;
                this.slipTimer = 2;
                this.velX = this.groundSpeed * Draw.cos(curAngle) / 100;
                this.velY = this.groundSpeed * Draw.sin(curAngle) / 100;
                this.state = 1;
                this.angle = 0;
                return;
            }
            curAngle = newAngle;
            // Angles in (45, 135] and (225, 315] are wall-like. The surface is then followed row
            // by row, with x taken from the tile's row width, instead of column by column with y
            // from the column height.
            boolean floorLike = !(newAngle > 45 && newAngle <= 135 || newAngle > 225 && newAngle <= 315);
            if (floorLike) {
                // Decides whether a column reading 0 sends the search one row down (row + 1) or
                // one row up.
                boolean searchDown = primaryProbe.searchDown(this.moveStartX >> 6, primaryProbe.getAngle(this.angle));
                if (this.deltaX == 0) {
                    done = true;
                } else {
                    // Moves x to the next cell edge when this frame's move crosses it, otherwise
                    // by the whole delta and marks the pass as the last. The comparisons are in
                    // pixels. Stepping onto blockLeft(blockX + 1) makes the next pass read that
                    // cell.
                    if (this.deltaX > 0) {
                        if (!skipAdvance) {
                            if (this.moveStartX + this.sideOffset + this.deltaX >> 6 >= StageObject.blockLeft(blockX + 1) >> 6) {
                                blockX++;
                                this.moveStartX = StageObject.blockLeft(blockX) - this.sideOffset;
                            } else {
                                this.moveStartX += this.deltaX;
                                done = true;
                            }
                        }
                    } else if (!skipAdvance) {
                        if (this.moveStartX + this.sideOffset + this.deltaX >> 6 <= StageObject.blockRight(blockX - 1) >> 6) {
                            blockX--;
                            this.moveStartX = StageObject.blockRight(blockX) - this.sideOffset;
                        } else {
                            this.moveStartX += this.deltaX;
                            done = true;
                        }
                    }
                    // Wall sweep from 512 ahead of the centre along the slope, at 512 and 1024
                    // units up. On a hit, the x part of ground speed is removed by splitting into
                    // velocity, zeroing velX and joining back, the feet stop at the wall, and the
                    // push animation 8 shows.
                    hitWall = false;
                    if (this.deltaX > 0) {
                        int wallX;
                        if ((wallX = this.sweepRightWall(this.moveStartX, this.moveStartY, 512, -512, this.angle, -2)) >= 0) {
                            this.splitSpeedAt(curAngle);
                            this.velX = 0;
                            this.joinSpeedAt(curAngle);
                            this.moveStartX = wallX;
                            this.deltaX = 0;
                            blockX = this.blockAt(this.moveStartX + this.sideOffset, 512);
                            this.animId = 8;
                            hitWall = true;
                        }
                    } else {
                        int wallX;
                        if (this.deltaX < 0 && (wallX = this.sweepLeftWall(this.moveStartX, this.moveStartY, -512, -512, this.angle, -2)) >= 0) {
                            this.splitSpeedAt(curAngle);
                            this.velX = 0;
                            this.joinSpeedAt(curAngle);
                            this.moveStartX = wallX;
                            this.deltaX = 0;
                            blockX = this.blockAt(this.moveStartX + this.sideOffset, 512);
                            this.animId = 8;
                            hitWall = true;
                        }
                    }
                }
                // Reloads the cell under the feet and reads the column height at the foot x. A
                // value of 0 sends the search one row in the search direction, -1 one row back the
                // other way.
                MapLoader.loadCell(blockX, blockY, this.layer, primaryProbe);
                int probeX = this.moveStartX + this.sideOffset;
                int height = primaryProbe.columnHeight(probeX >> 6);
                int row = blockY;
                int origRow = blockY;
                // On flat ground, or when already standing off-centre, the side feet at ±384 are
                // tried in the same row; a side whose column reads 0 on a flat tile takes over as
                // the foot point.
                if (curAngle == 0 || this.sideOffset != 0) {
                    for (int side = 0; side < 2; side++) {
                        int offset = 0;
                        switch (side) {
                            case 0:
                                offset = -384;
                                break;
                            case 1:
                                offset = 384;
                                break;
                            case 2:
                                offset = 0;
                                break;
                            default:
                                break;
                        }
                        int sideX = this.moveStartX + offset;
                        int sideBlock = this.blockAt(sideX, 512);
                        MapLoader.loadCell(sideBlock, row, this.layer, sideProbe);
                        int sideHeight = sideProbe.columnHeight(sideX >> 6);
                        int sideAngle = sideProbe.getAngle(curAngle);
                        if (sideHeight == 0 && (side == 2 || sideAngle == 0)) {
                            this.sideOffset = offset;
                            blockX = sideBlock;
                            height = sideHeight;
                            break;
                        }
                    }
                }
                boolean movedUp = false;
                int fullTries = 0;
                // Up to four extra rows are tried while the column reads 0 (the loop stops after
                // the fourth). Having moved up is remembered for the empty-column search below.
                while (height == 0) {
                    if (searchDown) {
                        row++;
                    } else {
                        row--;
                        movedUp = true;
                    }
                    MapLoader.loadCell(blockX, row, this.layer, primaryProbe);
                    height = primaryProbe.columnHeight(probeX >> 6);
                    if (curAngle == 0 || this.sideOffset != 0) {
                        for (int side = 0; side < 2; side++) {
                            int offset = 0;
                            switch (side) {
                                case 0:
                                    offset = -384;
                                    break;
                                case 1:
                                    offset = 384;
                                    break;
                                case 2:
                                    offset = 0;
                                    break;
                                default:
                                    break;
                            }
                            int sideX = this.moveStartX + offset;
                            int sideBlock = this.blockAt(sideX, 512);
                            MapLoader.loadCell(sideBlock, row, this.layer, sideProbe);
                            int sideHeight = sideProbe.columnHeight(sideX >> 6);
                            int sideAngle = sideProbe.getAngle(curAngle);
                            if (sideHeight == 0 && (side == 2 || sideAngle == 0)) {
                                this.sideOffset = offset;
                                blockX = sideBlock;
                                height = sideHeight;
                                break;
                            }
                        }
                    }
                    if (++fullTries > 3) {
                        break;
                    }
                }
                // With flat or off-centre footing, all three foot points are compared on the final
                // row. Among flat tiles, the highest surface (smallest y) wins and its cell is
                // copied into primaryProbe. A sloped tile at any point switches back to the centre
                // foot.
                int best = Integer.MAX_VALUE;
                if (curAngle == 0 || this.sideOffset != 0) {
                    boolean centerMissing = false;
                    boolean found = false;
                    int foundSide = 0;
                    int side = 0;
                    edgeCheck: while (true) {
                        if (side < 3) {
                            int offset = 0;
                            switch (side) {
                                case 0:
                                    offset = -384;
                                    break;
                                case 1:
                                    offset = 384;
                                    break;
                                case 2:
                                    offset = 0;
                                    break;
                                default:
                                    break;
                            }
                            int sideX = this.moveStartX + offset;
                            int sideBlock = this.blockAt(sideX, 512);
                            MapLoader.loadCell(sideBlock, row, this.layer, sideProbe);
                            int sideHeight;
                            if ((sideHeight = sideProbe.columnHeight(sideX >> 6)) == -1) {
                                if (side == 2) {
                                    centerMissing = true;
                                }
                                side++;
                                continue;
                            }
                            if ((newAngle = sideProbe.getAngle(curAngle)) == 0) {
                                int surfaceY;
                                if ((surfaceY = StageObject.blockTop(row) + (sideHeight << 6)) < best) {
                                    best = surfaceY;
                                    this.sideOffset = offset;
                                    blockX = sideBlock;
                                    height = sideHeight;
                                    primaryProbe.copyFrom(sideProbe);
                                    foundSide = side;
                                    found = true;
                                }
                                side++;
                                continue;
                            }
                            this.sideOffset = 0;
                            int centerX = this.moveStartX + 0;
                            blockX = this.blockAt(centerX, 512);
                            MapLoader.loadCell(blockX, row, this.layer, primaryProbe);
                            height = primaryProbe.columnHeight(centerX >> 6);
                            centerMissing = false;
                            newAngle = primaryProbe.getAngle(curAngle);
                        }
                        // standing on a ledge edge: balance animation
                        if (centerMissing && found && this.animId == 0 && this.groundSpeed == 0 && newAngle == 0) {
                            switch (foundSide) {
                                case 0:
                                    if (this.facingRight) {
                                        break;
                                    }
                                    this.animId = 42;
                                    break edgeCheck;
                                case 1:
                                    if (this.facingRight) {
                                        this.animId = 42;
                                        break edgeCheck;
                                    }
                                    break;
                                default:
                                    break edgeCheck;
                            }
                            this.animId = 43;
                        }
                        break;
                    }
                }
                // While the column is empty (-1), the search steps one row against the search
                // direction, at most twice. When searching upward after having moved up on a
                // slope, the surface is taken as height 8 (the cell bottom) instead. A height of 0
                // with a row span of 8 while searching down counts as 7.
                int emptyTries = 0;
                while (height == -1) {
                    if (searchDown) {
                        row--;
                    } else {
                        if (movedUp && primaryProbe.getAngle(curAngle) != 0) {
                            height = 8;
                            break;
                        }
                        row++;
                    }
                    MapLoader.loadCell(blockX, row, this.layer, primaryProbe);
                    if ((height = primaryProbe.columnHeight(probeX >> 6)) == 0 && searchDown && primaryProbe.columnSpan(probeX >> 6) == 8) {
                        height = 7;
                    }
                    if (curAngle == 0 || this.sideOffset != 0) {
                        boolean centerMissing = false;
                        boolean found = false;
                        int foundSide = 0;
                        int side = 0;
                        edgeCheck2: while (true) {
                            if (side < 3) {
                                int offset = 0;
                                switch (side) {
                                    case 0:
                                        offset = -384;
                                        break;
                                    case 1:
                                        offset = 384;
                                        break;
                                    case 2:
                                        offset = 0;
                                        break;
                                    default:
                                        break;
                                }
                                int sideX = this.moveStartX + offset;
                                int sideBlock = this.blockAt(sideX, 512);
                                MapLoader.loadCell(sideBlock, row, this.layer, sideProbe);
                                int sideHeight;
                                if ((sideHeight = sideProbe.columnHeight(sideX >> 6)) == -1) {
                                    if (side == 2) {
                                        centerMissing = true;
                                    }
                                    side++;
                                    continue;
                                }
                                if ((newAngle = sideProbe.getAngle(curAngle)) == 0) {
                                    int surfaceY;
                                    if ((surfaceY = StageObject.blockTop(row) + (sideHeight << 6)) < best) {
                                        best = surfaceY;
                                        this.sideOffset = offset;
                                        blockX = sideBlock;
                                        height = sideHeight;
                                        primaryProbe.copyFrom(sideProbe);
                                        foundSide = side;
                                        found = true;
                                    }
                                    side++;
                                    continue;
                                }
                                this.sideOffset = 0;
                                int centerX = this.moveStartX + 0;
                                blockX = this.blockAt(centerX, 512);
                                MapLoader.loadCell(blockX, row, this.layer, primaryProbe);
                                height = primaryProbe.columnHeight(centerX >> 6);
                                centerMissing = false;
                                newAngle = primaryProbe.getAngle(curAngle);
                            }
                            if (centerMissing && found && newAngle == 0 && this.animId == 0 && this.groundSpeed == 0) {
                                switch (foundSide) {
                                    case 0:
                                        if (this.facingRight) {
                                            break;
                                        }
                                        this.animId = 42;
                                        break edgeCheck2;
                                    case 1:
                                        if (this.facingRight) {
                                            this.animId = 42;
                                            break edgeCheck2;
                                        }
                                        break;
                                    default:
                                        break edgeCheck2;
                                }
                                this.animId = 43;
                            }
                            break;
                        }
                    }
                    if (++emptyTries > 1) {
                        break;
                    }
                }
                // Compares the final surface angle with the angle at the start of the pass,
                // re-reading it from primaryProbe when the centre foot is in use.
                int newAngleDiff;
                if (height != -1 && this.sideOffset == 0) {
                    newAngle = primaryProbe.getAngle(curAngle);
                    if ((newAngleDiff = Math.abs(curAngle - newAngle)) > 180) {
                        newAngleDiff = 360 - newAngleDiff;
                    }
                } else if ((newAngleDiff = Math.abs(curAngle - newAngle)) > 180) {
                    newAngleDiff = 360 - newAngleDiff;
                }
                // No surface found means the feet ran off the edge, so the body is launched into
                // the air from the point reached.
                if (height == -1 || newAngleDiff > 45 && origRow != blockY) {
                    if (searchDown) {
                        row++;
                    } else {
                        row--;
                    }
                    System.out.println(new StringBuffer().append("\u4e00\u811a\u8e29\u7a7a\uff01\uff01\uff01X:")
                            .append(blockX).append("Y:").append(row).toString());
                    System.out.println(new StringBuffer().append("currentPointY:").append(this.moveStartY >> 6).toString());
                    MapLoader.loadCell(blockX, row, this.layer, primaryProbe);
                    this.stepDX = this.moveStartX - stepStartX;
                    this.stepDY = this.moveStartY - stepStartY;
                    this.delta.dx = (this.moveStartX >> 6) - (stepStartX >> 6);
                    this.delta.dy = (this.moveStartY >> 6) - (stepStartY >> 6);
                    // A take-off from a slope uses the current angle and starts a 2-frame slip; a
                    // flat take-off ends any slip. A flat take-off that was not slipping uses the
                    // new surface's angle if it is within 45°.
                    int launchAngle = curAngle;
                    if (curAngle != 0) {
                        this.slipping = true;
                        this.slipAngle = curAngle;
                        this.slipTimer = 2;
                    } else if (this.slipping) {
                        this.slipping = false;
                    } else if (newAngle != 0 && newAngleDiff <= 45) {
                        launchAngle = newAngle;
                    }
                    this.velX = this.groundSpeed * Draw.cos(launchAngle) / 100;
                    this.velY = this.groundSpeed * Draw.sin(launchAngle) / 100;
                    this.posX = this.moveStartX;
                    this.posY = this.moveStartY;
                    // Moves the feet to the body centre at the old angle, then back down at angle
                    // 0, so the body turns upright about its centre rather than its feet.
                    int x = rotateOffsetX(this.posX, 0, -this.hitBox.height() >> 1, this.angle);
                    int y = rotateOffsetY(this.posY, 0, -this.hitBox.height() >> 1, this.angle);
                    this.angle = 0;
                    this.posX = rotateOffsetX(x, 0, this.hitBox.height() >> 1, this.angle);
                    this.posY = rotateOffsetY(y, 0, this.hitBox.height() >> 1, this.angle);
                    this.angle = 0;
                    this.collideAt(this.moveStartX, this.moveStartY);
                    this.deltaX -= this.stepDX;
                    this.deltaY -= this.stepDY;
                    // The remaining delta, minus what this pass covered, is projected along the
                    // launch angle. If that projection has the opposite sign to the speed at the
                    // start, it is flipped, so rounding never reverses the direction of travel.
                    int oldSpeed = this.prevGroundSpeed;
                    this.prevGroundSpeed = (this.deltaX * Draw.cos(launchAngle) + this.deltaY * Draw.sin(launchAngle)) / 100;
                    if (this.prevGroundSpeed * oldSpeed < 0) {
                        this.prevGroundSpeed = -this.prevGroundSpeed;
                    }
                    this.deltaX = this.prevGroundSpeed * Draw.cos(launchAngle) / 100;
                    this.deltaY = this.prevGroundSpeed * Draw.sin(launchAngle) / 100;
                    this.state = 1;
                    return;
                }
                // Feet snap to the surface: top of the found row plus the column height in pixels,
                // e.g. height 3 puts them 3*64 = 192 units below blockTop(row).
                this.moveStartY = StageObject.blockTop(row) + (height << 6);
            } else {
                // Wall-like surfaces swap the roles: y advances to row edges, and x snaps to the
                // row width with the search moving by columns left or right, using the same limits
                // of four tries for 0 and two for -1.
                boolean searchRight = primaryProbe.searchRight(this.moveStartY >> 6, primaryProbe.getAngle(this.angle));
                if (this.deltaY == 0) {
                    done = true;
                } else if (this.deltaY > 0) {
                    if (this.moveStartY + this.deltaY >> 6 >= StageObject.blockTop(blockY + 1) >> 6) {
                        blockY++;
                        this.moveStartY = StageObject.blockTop(blockY);
                    } else {
                        this.moveStartY += this.deltaY;
                        done = true;
                    }
                } else if (this.moveStartY + this.deltaY >> 6 <= StageObject.blockBottom(blockY - 1) >> 6) {
                    blockY--;
                    this.moveStartY = StageObject.blockBottom(blockY);
                } else {
                    this.moveStartY += this.deltaY;
                    done = true;
                }
                MapLoader.loadCell(blockX, blockY, this.layer, primaryProbe);
                int width = primaryProbe.rowWidth(this.moveStartY >> 6);
                int column = blockX;
                int fullTries = 0;
                while (width == 0) {
                    if (searchRight) {
                        column++;
                    } else {
                        column--;
                    }
                    MapLoader.loadCell(column, blockY, this.layer, primaryProbe);
                    width = primaryProbe.rowWidth(this.moveStartY >> 6);
                    if (++fullTries > 3) {
                        break;
                    }
                }
                int emptyTries = 0;
                while (width == -1) {
                    if (searchRight) {
                        column--;
                    } else {
                        column++;
                    }
                    MapLoader.loadCell(column, blockY, this.layer, primaryProbe);
                    width = primaryProbe.rowWidth(this.moveStartY >> 6);
                    if (++emptyTries > 1) {
                        break;
                    }
                }
                if (width != -1 && this.sideOffset == 0) {
                    newAngle = primaryProbe.getAngle(curAngle);
                    if ((diff = Math.abs(curAngle - newAngle)) > 180) {
                        diff = 360 - diff;
                    }
                }
                // Falls off a wall when no surface is found, or when a vertical angle (90 or 270)
                // is involved and the angle changes by 30° or more.
                if (width == -1 || (curAngle == 90 || curAngle == 270 || newAngle == 90 || newAngle == 270) && diff >= 30) {
                    if (searchRight) {
                        column++;
                    } else {
                        column--;
                    }
                    System.out.println(new StringBuffer().append("degreeDiff:").append(diff).toString());
                    System.out.println(new StringBuffer().append("\u4e00\u811a\u8e29\u7a7aY\uff01\uff01\uff01x:")
                            .append(column).append(";y:").append(blockY).toString());
                    MapLoader.loadCell(column, blockY, this.layer, primaryProbe);
                    this.stepDX = this.moveStartX - stepStartX;
                    this.stepDY = this.moveStartY - stepStartY;
                    this.delta.dx = (this.moveStartX >> 6) - (stepStartX >> 6);
                    this.delta.dy = (this.moveStartY >> 6) - (stepStartY >> 6);
                    this.posX = this.moveStartX;
                    this.posY = this.moveStartY;
                    this.velX = this.groundSpeed * Draw.cos(this.angle) / 100;
                    this.velY = this.groundSpeed * Draw.sin(this.angle) / 100;
                    this.collideAt(this.moveStartX, this.moveStartY);
                    this.deltaX -= this.stepDX;
                    this.deltaY -= this.stepDY;
                    int x = rotateOffsetX(this.posX, 0, -512, this.angle);
                    int y = rotateOffsetY(this.posY, 0, -512, this.angle);
                    this.angle = 0;
                    this.posX = rotateOffsetX(x, 0, this.hitBox.height() >> 1, this.angle);
                    this.posY = rotateOffsetY(y, 0, this.hitBox.height() >> 1, this.angle);
                    this.state = 1;
                    return;
                }
                // A row width of 0 with a full span of 8 while searching right counts as 7.
                if (width == 0 && searchRight && primaryProbe.rowSpan(this.moveStartY >> 6) == 8) {
                    width = 7;
                }
                this.moveStartX = StageObject.blockLeft(column) + (width << 6);
            }
            // Bookkeeping for both branches: the distance of this pass comes off the remaining
            // delta, which is then floored to a multiple of 64 (100 becomes 64, -100 becomes
            // -128), so the loop reaches exactly zero instead of crawling by sub-pixel amounts.
            this.stepDX = this.moveStartX - stepStartX;
            this.stepDY = this.moveStartY - stepStartY;
            this.delta.dx = (this.moveStartX >> 6) - (stepStartX >> 6);
            this.delta.dy = (this.moveStartY >> 6) - (stepStartY >> 6);
            this.deltaX -= this.stepDX;
            this.deltaY -= this.stepDY;
            this.deltaX = this.deltaX >> 6 << 6;
            this.deltaY = this.deltaY >> 6 << 6;
            // After a wall stop no x motion may remain, even if rounding left some.
            if (hitWall) {
                this.deltaX = 0;
            }
            blockX = this.blockAt(this.moveStartX + this.sideOffset, 512);
            blockY = this.blockAt(this.moveStartY, 512);
            // The angle is updated from the cell just reached before collideAt, so object checks
            // see the new orientation.
            this.angle = primaryProbe.getAngle(curAngle);
            this.posX = this.moveStartX;
            this.posY = this.moveStartY;
            this.collideAt(this.moveStartX, this.moveStartY);
            // Re-aims the leftover along the new angle, keeping the sign of the speed the pass
            // started with, which lets the move follow a curve across cells.
            int oldSpeed = this.prevGroundSpeed;
            this.prevGroundSpeed = (this.deltaX * Draw.cos(this.angle) + this.deltaY * Draw.sin(this.angle)) / 100;
            if (this.prevGroundSpeed * oldSpeed < 0) {
                this.prevGroundSpeed = -this.prevGroundSpeed;
            }
            this.deltaX = this.prevGroundSpeed * Draw.cos(this.angle) / 100;
            this.deltaY = this.prevGroundSpeed * Draw.sin(this.angle) / 100;
            // A finished pass drops all leftover delta, so applyMovement's loop ends as well.
            if (done) {
                this.deltaX = 0;
                this.deltaY = 0;
            }
            if (done || this.stopMoving) {
                this.angle = primaryProbe.getAngle(curAngle);
                this.stopMoving = false;
                return;
            }
            skipAdvance = false;
        }
    }

    /**
     * State 2: moves with the air mover, then drops all remaining delta because the platform
     * carries the body. If the platform still reports the player on it, carry() moves the body
     * with it, unless onEvent flagged a landing on that same platform during the move. Otherwise
     * the body becomes airborne with groundSpeed rebuilt from velocity. While still carried,
     * vertical velocity is zeroed.
     */
    private void moveAttached() {
        this.onPlatform = false;
        this.blockedByPlatform = false;
        this.moveAndCollide();
        this.deltaX = 0;
        this.deltaY = 0;
        if (!this.blockedByPlatform && this.platform != null && this.platform.isStillOn(this)) {
            this.platform.carry(this);
            this.onPlatform = true;
        }
        if (!this.onPlatform) {
            this.platform = null;
            this.joinSpeed();
            if (this.state == 2) {
                this.state = 1;
            }
            return;
        }
        if (this.state != 2) {
            return;
        }
        this.velY = 0;
        this.deltaY = 0;
    }

    /**
     * Level move of up to moveX in 512-unit steps from a leading point 512 ahead and 512 up. Walls
     * are probed at that height and 512 higher, and the nearer face wins (min to the right, max to
     * the left). Returns true after placing the body against a wall. Returns false when the move
     * finished, a ceiling redirected it, moveX is 0 or enabled is false.
     */
    private boolean stepSideways(int moveX, int moveY, boolean enabled) {
        if (enabled) {
            int steps = (Math.abs(moveX) + 512 - 1) / 512;
            if (moveX > 0) {
                // The probe works on the leading point; the body position is recovered from it
                // each step by applying the negated offset at the same angle.
                int baseY = rotateOffsetY(this.posY, 512, -512, this.angle);
                int baseX;
                int lastX = baseX = rotateOffsetX(this.posX, 512, -512, this.angle);
                int lastY = baseY;
                int originX = baseX;
                int originY = baseY;
                for (int step = 0; step <= steps; step++) {
                    int x = baseX + 512 * step;
                    // y is interpolated as in moveAndCollide; it stays on its base when moveY is
                    // 0.
                    int y = (baseY * steps + moveY * step) / steps;
                    if (x > originX + moveX) {
                        x = originX + moveX;
                        y = originY + moveY;
                    }
                    int wallX = this.findRightWall(x, y);
                    int upperWallX = this.findRightWall(x, y - 512);
                    if (wallX < 0) {
                        wallX = upperWallX;
                    } else if (upperWallX >= 0) {
                        wallX = Math.min(wallX, upperWallX);
                    }
                    if (wallX >= 0) {
                        this.hitRightWall = true;
                        System.out.println("\u649e\u5230\u4e86\uff01\uff01y == 0");
                        this.deltaX = 0;
                        this.posX = rotateOffsetX(wallX, -512, 512, this.angle);
                        return true;
                    }
                    this.delta.dx = (x >> 6) - (lastX >> 6);
                    this.delta.dy = (y >> 6) - (lastY >> 6);
                    this.posX = rotateOffsetX(x, -512, 512, this.angle);
                    this.posY = rotateOffsetY(y, -512, 512, this.angle);
                    int ceilingY;
                    // Same ceiling slide as moveAndCollide, but it tests the delta's across part
                    // rather than velocity's, and on a hit ends the call with the delta re-aimed
                    // along the ceiling.
                    if ((ceilingY = this.findCeiling(x, y - 1536)) >= 0) {
                        int ceilingAngle = groundProbe.getAngle(this.angle);
                        int inverse = 360 - ceilingAngle;
                        int moveAlong = (this.deltaX * Draw.cos(inverse) + this.deltaY * Draw.sin(inverse)) / 100;
                        int speedAlong = (this.velX * Draw.cos(inverse) + this.velY * Draw.sin(inverse)) / 100;
                        int moveAcross = (this.deltaX * Draw.sin(inverse) + this.deltaY * Draw.cos(inverse)) / 100;
                        int diff;
                        if ((diff = Math.abs(this.angle - ceilingAngle)) > 180) {
                            diff = 360 - diff;
                        }
                        if (moveAcross < 0 && diff < 50) {
                            this.posY = ceilingY + 1536;
                            this.deltaX = moveAlong * Draw.cos(ceilingAngle) / 100;
                            this.deltaY = moveAlong * Draw.sin(ceilingAngle) / 100;
                            this.velX = speedAlong * Draw.cos(ceilingAngle) / 100;
                            this.velY = speedAlong * Draw.sin(ceilingAngle) / 100;
                            this.collideAt(this.posX, this.posY);
                            return false;
                        }
                    }
                    // The remaining delta is the requested move minus the distance the leading
                    // point has covered.
                    this.deltaX = moveX - (x - originX);
                    this.deltaY = moveY - (y - originY);
                    this.collideAt(this.posX, this.posY);
                    lastX = x;
                    lastY = y;
                }
            } else if (moveX < 0) {
                int baseY = rotateOffsetY(this.posY, -512, -512, this.angle);
                int baseX;
                int lastX = baseX = rotateOffsetX(this.posX, -512, -512, this.angle);
                int lastY = baseY;
                int originX = baseX;
                int originY = baseY;
                for (int step = 0; step <= steps; step++) {
                    int x = baseX - 512 * step;
                    int y = (baseY * steps + moveY * step) / steps;
                    if (x < originX + moveX) {
                        x = originX + moveX;
                        y = originY + moveY;
                    }
                    int wallX = this.findLeftWall(x, y);
                    int upperWallX = this.findLeftWall(x, y - 512);
                    if (wallX < 0) {
                        wallX = upperWallX;
                    } else if (upperWallX >= 0) {
                        wallX = Math.max(wallX, upperWallX);
                    }
                    if (wallX >= 0) {
                        this.hitLeftWall = true;
                        this.deltaX = 0;
                        this.posX = rotateOffsetX(wallX, 512, 512, this.angle);
                        return true;
                    }
                    this.delta.dx = x - lastX >> 6;
                    this.delta.dy = y - lastY >> 6;
                    this.posX = rotateOffsetX(x, 512, 512, this.angle);
                    this.posY = rotateOffsetY(y, 512, 512, this.angle);
                    int ceilingY;
                    if ((ceilingY = this.findCeiling(x, y - 1536)) >= 0) {
                        int ceilingAngle = groundProbe.getAngle(this.angle);
                        int inverse = 360 - ceilingAngle;
                        int moveAlong = (this.deltaX * Draw.cos(inverse) + this.deltaY * Draw.sin(inverse)) / 100;
                        int speedAlong = (this.velX * Draw.cos(inverse) + this.velY * Draw.sin(inverse)) / 100;
                        int moveAcross = (this.deltaX * Draw.sin(inverse) + this.deltaY * Draw.cos(inverse)) / 100;
                        int diff;
                        if ((diff = Math.abs(this.angle - ceilingAngle)) > 180) {
                            diff = 360 - diff;
                        }
                        if (moveAcross < 0 && diff < 50) {
                            this.posY = ceilingY + 1536;
                            this.deltaX = moveAlong * Draw.cos(ceilingAngle) / 100;
                            this.deltaY = moveAlong * Draw.sin(ceilingAngle) / 100;
                            this.velX = speedAlong * Draw.cos(ceilingAngle) / 100;
                            this.velY = speedAlong * Draw.sin(ceilingAngle) / 100;
                            this.collideAt(this.posX, this.posY);
                            return false;
                        }
                    }
                    this.deltaX = moveX - (x - originX);
                    this.deltaY = moveY - (y - originY);
                    this.collideAt(this.posX, this.posY);
                    lastX = x;
                    lastY = y;
                }
            }
        }
        return false;
    }

    /**
     * Converts ground speed into x/y velocity along the current angle.
     */
    private void splitSpeed() {
        this.splitSpeedAt(this.angle);
    }

    /**
     * Example: groundSpeed 1000 with cos and sin values of 70 gives velocity 700, 700.
     */
    private void splitSpeedAt(int slope) {
        this.velX = this.groundSpeed * Draw.cos(slope) / 100;
        this.velY = this.groundSpeed * Draw.sin(slope) / 100;
    }

    private void joinSpeed() {
        this.joinSpeedAt(this.angle);
    }

    /**
     * Projects velocity onto the slope direction (a dot product scaled by 100), the inverse of
     * splitSpeedAt. The part across the slope is lost, so a straight drop onto flat ground gives
     * groundSpeed 0.
     */
    private void joinSpeedAt(int slope) {
        this.groundSpeed = (this.velX * Draw.cos(slope) + this.velY * Draw.sin(slope)) / 100;
    }

    /**
     * Returns the y just below a ceiling over a head point, or -1. Head points at -384, +384 and
     * the centre are tried in turn, and the first with a solid column is used. A height of 0
     * counts as a full cell, e.g. row 5 gives 5*512 + 8*64 = 3072. A one-way tile returns -1, so
     * the body passes through from below.
     */
    private int findCeiling(int x, int y) {
        int offset = 0;
        for (int probe = 0; probe < 3; probe++) {
            switch (probe) {
                case 0:
                    offset = -384;
                    break;
                case 1:
                    offset = 384;
                    break;
                case 2:
                    offset = 0;
                    break;
                default:
                    break;
            }
            int row = y / 512;
            MapLoader.loadCell((x + offset) / 512, row, this.layer, groundProbe);
            int height;
            if ((height = groundProbe.columnHeight(x + offset >> 6)) >= 0) {
                if (height == 0) {
                    height = 8;
                }
                int ceilingY = row * 512 + (height << 6);
                int count = 0;
                if (groundProbe.oneWay) {
                    return -1;
                }
                // Walks down through up to three more solid rows below the first so the body is
                // pushed clear of a whole stack. It stops at an empty row or a one-way tile, then
                // reloads groundProbe with the last row scanned for callers to read its angle.
                while (true) {
                    row++;
                    if (groundProbe.oneWay || count >= 3) {
                        break;
                    }
                    MapLoader.loadCell((x + offset) / 512, row, this.layer, groundProbe);
                    int next;
                    if ((next = groundProbe.columnHeight(x + offset >> 6)) < 0) {
                        break;
                    }
                    if (next == 0) {
                        next = 8;
                    }
                    ceilingY = row * 512 + (next << 6);
                    count++;
                }
                row--;
                MapLoader.loadCell((x + offset) / 512, row, this.layer, groundProbe);
                return ceilingY;
            }
        }
        return -1;
    }

    /**
     * Returns the x of a wall face met by a point moving right, or -1. The point's cell is
     * compared with the cell to its left on the same pixel row. A wall needs the neighbour's row
     * empty or one-way while this cell has one, and one of three conditions. The slope may differ
     * from the body's by 50° or more. Or the body is on flat ground, this cell is flat and the
     * surfaces step by 4 pixels or more at the boundary. Or a one-way neighbour meets a solid
     * cell.
     */
    private int findRightWall(int x, int y) {
        MapLoader.loadCell(this.blockAt(x, 512) - 1, this.blockAt(y, 512), this.layer, neighborProbe);
        MapLoader.loadCell(this.blockAt(x, 512), this.blockAt(y, 512), this.layer, centerProbe);
        int neighborWidth = neighborProbe.rowWidth(y >> 6);
        int width = centerProbe.rowWidth(y >> 6);
        if ((neighborWidth < 0 || neighborProbe.oneWay) && width >= 0) {
            int diff;
            if ((diff = Math.abs(this.angle - centerProbe.getAngle(this.angle))) > 180) {
                diff = 360 - diff;
            }
            // Column 7 of the left neighbour and column 0 of this cell are the two columns that
            // meet at the cell boundary.
            int edge = neighborProbe.columnHeight(7);
            int edgeDiff = Math.abs(edge - centerProbe.columnHeight(0));
            if (diff >= 50 || this.angle == 0 && (edge < 0 || edgeDiff >= 4) && (centerProbe.getAngle(this.angle) == 0 || diff >= 50) || neighborProbe.oneWay && !centerProbe.oneWay) {
                // The face is this cell's left edge plus its row width in pixels, reported only
                // once the probe has reached it.
                int wallX = StageObject.blockLeft(this.blockAt(x, 512)) + (width << 6);
                if (x >= wallX) {
                    return wallX;
                }
            }
        }
        // If the neighbour's row spans all 8 pixels and this cell's does not, no wall is reported.
        if (neighborProbe.rowSpan(y >> 6) == 8 && centerProbe.rowSpan(y >> 6) != 8) {
            return -1;
        }
        // Otherwise, when this cell's row is 0 wide and the neighbour's row is 50° or more off the
        // body's angle, the neighbour's face is the wall.
        if (width == 0 && neighborWidth >= 0) {
            int diff;
            if ((diff = Math.abs(this.angle - neighborProbe.getAngle(this.angle))) > 180) {
                diff = 360 - diff;
            }
            if (diff >= 50) {
                int wallX = StageObject.blockLeft(this.blockAt(x, 512) - 1) + (neighborWidth << 6);
                if (x >= wallX) {
                    return wallX;
                }
            }
        }
        return -1;
    }

    /**
     * Mirror of findRightWall, with the neighbour on the right. A width of 0 counts as 7, and 64
     * is added so the face lies past the last solid pixel, e.g. width 3 gives blockLeft + 192 +
     * 64. The wall is reported once the probe is at or left of it.
     */
    private int findLeftWall(int x, int y) {
        MapLoader.loadCell(this.blockAt(x, 512) + 1, this.blockAt(y, 512), this.layer, neighborProbe);
        MapLoader.loadCell(this.blockAt(x, 512), this.blockAt(y, 512), this.layer, centerProbe);
        int neighborWidth = neighborProbe.rowWidth(y >> 6);
        int width = centerProbe.rowWidth(y >> 6);
        if ((neighborWidth < 0 || neighborProbe.oneWay) && width >= 0) {
            int centerAngle = centerProbe.getAngle(this.angle);
            int diff;
            if ((diff = Math.abs(this.angle - centerAngle)) > 180) {
                diff = 360 - diff;
            }
            int edge = neighborProbe.columnHeight(0);
            int edgeDiff = Math.abs(edge - centerProbe.columnHeight(7));
            if (diff >= 50 || this.angle == 0 && (edge < 0 || edgeDiff >= 4) && centerAngle == 0 || neighborProbe.oneWay && !centerProbe.oneWay) {
                if (width == 0) {
                    width = 7;
                }
                int wallX = StageObject.blockLeft(this.blockAt(x, 512)) + (width << 6) + 64;
                if (x <= wallX) {
                    return wallX;
                }
            }
        }
        if (neighborProbe.rowSpan(y >> 6) == 8 && centerProbe.rowSpan(y >> 6) != 8) {
            return -1;
        }
        if (width == 0 && neighborWidth >= 0) {
            int diff;
            if ((diff = Math.abs(this.angle - neighborProbe.getAngle(this.angle))) > 180) {
                diff = 360 - diff;
            }
            if (diff >= 50) {
                if (neighborWidth == 0) {
                    neighborWidth = 7;
                }
                int wallX = StageObject.blockLeft(this.blockAt(x, 512) + 1) + (neighborWidth << 6) + 64;
                if (x <= wallX) {
                    return wallX;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the surface y under a foot point, or -1. The column height gives the surface inside
     * the point's cell, and the point counts as touching once it is at or below it. For a surface
     * marked to search downward, the point must be at or above it instead, and height 0 there
     * means 8. centerProbe is finally reloaded with the cell that holds the returned y.
     */
    private int findFloor(int x, int y) {
        MapLoader.loadCell(this.blockAt(x, 512), this.blockAt(y, 512), this.layer, centerProbe);
        int height = centerProbe.columnHeight(x >> 6);
        boolean upsideDown = centerProbe.searchDown(x >> 6, centerProbe.getAngle(this.angle));
        if (height >= 0) {
            if (upsideDown && height == 0) {
                height = 8;
            }
            int floorY = StageObject.blockTop(this.blockAt(y, 512)) + (height << 6);
            int row = this.blockAt(y, 512);
            if (y >= floorY && !upsideDown || y <= floorY && upsideDown) {
                // climb up through stacked tiles to the top surface
                for (; height >= 0; height = centerProbe.columnHeight(x >> 6)) {
                    floorY = StageObject.blockTop(row) + (height << 6);
                    row--;
                    MapLoader.loadCell(this.blockAt(x, 512), row, this.layer, centerProbe);
                }
                MapLoader.loadCell(this.blockAt(x, 512), this.blockAt(floorY, 512), this.layer, centerProbe);
                return floorY;
            }
        }
        return -1;
    }

    /**
     * Adds an offset given in the body's own frame (offsetX along the slope, offsetY across it,
     * negative meaning up from the feet) to a world point, rotated by slope degrees. At slope 0
     * this is x + offsetX. Applying the negated offsets at the same angle returns to the start, up
     * to rounding from the /100 divisions.
     */
    private static int rotateOffsetX(int x, int offsetX, int offsetY, int slope) {
        return x + offsetX * Draw.cos(slope) / 100 - offsetY * Draw.sin(slope) / 100;
    }

    /**
     * Y counterpart of rotateOffsetX; at slope 0 it is y + offsetY.
     */
    private static int rotateOffsetY(int y, int offsetX, int offsetY, int slope) {
        return y + offsetX * Draw.sin(slope) / 100 + offsetY * Draw.cos(slope) / 100;
    }

    /**
     * Probes findRightWall at |steps| heights, each 512 units further along offsetY in the sign of
     * steps; steps -2 gives offsetY and offsetY - 512. Between 90° and 270° the body is upside
     * down, so the side offset is mirrored. A hit is turned back into a foot x by undoing the same
     * rotated offset.
     */
    private int sweepRightWall(int x, int y, int offsetX, int offsetY, int slope, int steps) {
        if (slope > 90 && slope < 270) {
            offsetX = -offsetX;
        }
        for (int i = 0; i < Math.abs(steps); i++) {
            int probeY = rotateOffsetY(y, offsetX, offsetY + i * (8 * steps / Math.abs(steps) << 6), slope);
            int wallX;
            if ((wallX = this.findRightWall(rotateOffsetX(x, offsetX, offsetY + i * (8 * steps / Math.abs(steps) << 6), slope), probeY)) >= 0) {
                return rotateOffsetX(wallX, -offsetX, -(offsetY + i * (8 * steps / Math.abs(steps) << 6)), slope);
            }
        }
        return -1;
    }

    /**
     * Left-hand mirror of sweepRightWall, using findLeftWall.
     */
    private int sweepLeftWall(int x, int y, int offsetX, int offsetY, int slope, int steps) {
        if (slope > 90 && slope < 270) {
            offsetX = -offsetX;
        }
        for (int i = 0; i < Math.abs(steps); i++) {
            int probeY = rotateOffsetY(y, offsetX, offsetY + i * (8 * steps / Math.abs(steps) << 6), slope);
            int wallX;
            if ((wallX = this.findLeftWall(rotateOffsetX(x, offsetX, offsetY + i * (8 * steps / Math.abs(steps) << 6), slope), probeY)) >= 0) {
                return rotateOffsetX(wallX, -offsetX, -(offsetY + i * (8 * steps / Math.abs(steps) << 6)), slope);
            }
        }
        return -1;
    }

    /**
     * Ground input and speed for state 0, in order: slope force, direction acceleration or
     * braking, run animation from speed, the 18–19–20 action chain and turn animation. Then come
     * launch and boost speeds, the down key, spin dash triggers, looking up and jumping. Last, the
     * body falls off walls and ceilings when too slow, and friction applies when no direction is
     * held.
     */
    private void updateGroundMotion() {
        this.spinJump = false;
        // Slope force is slopeFactor (102) or rollFactor (224) in animation 4, times
        // sin(angle)/100, e.g. a sin value of 50 gives 51 per frame. A spring triples it and
        // forces a magnitude of at least 50. In animation 4, a force opposing the motion is
        // quartered, so speed holds up better against slopes.
        if (this.springActive || this.groundSpeed != 0) {
            int slopeForce = this.animId != 4 ? slopeFactor : rollFactor;
            if (this.springActive) {
                slopeForce *= 3;
            }
            int force = slopeForce * Draw.sin(this.angle) / 100;
            if (this.springActive && Math.abs(force) < 50) {
                force = force < 0 ? -50 : 50;
            }
            if (this.animId == 4) {
                if (this.groundSpeed >= 0) {
                    if (force < 0) {
                        force >>= 2;
                    }
                } else if (force > 0) {
                    force >>= 2;
                }
            }
            this.groundSpeed += force;
        }
        // idleCooldown, set by updateIdleCooldown on steep slopes, and a running action chain both
        // block direction input.
        if (this.idleCooldown == 0 && this.rollStage == 0) {
            if (Input.isHeld(Input.KEY_LEFT)) {
                this.facingRight = false;
                // Accelerates by curAccel up to top speed without ever cutting a faster speed.
                // With top 1280 and accel 44, -1260 becomes -1304, the undo gives -1260, and the
                // clamp sets -1280. From -1500 the undo leaves -1500 untouched.
                if (this.groundSpeed <= 0) {
                    if (this.animId != 4) {
                        this.groundSpeed -= this.curAccel;
                        if (this.groundSpeed < -this.curTopSpeed) {
                            this.groundSpeed += this.curAccel;
                            if (this.groundSpeed > -this.curTopSpeed) {
                                this.groundSpeed = -this.curTopSpeed;
                            }
                        }
                    }
                } else {
                    // Pushing against the motion brakes by decel (388), or friction (92) in
                    // animation 4. Crossing zero leaves a small push the other way, (0 - 388) >> 2
                    // = -97, unless turnPending asks for a clean stop at 0. While still moving
                    // right, facing stays right.
                    int brake = this.animId == 4 ? this.curFriction : this.curDecel;
                    this.groundSpeed -= brake;
                    if (this.groundSpeed < 0) {
                        if (this.turnPending) {
                            this.groundSpeed = 0;
                            this.turnPending = false;
                        } else {
                            this.groundSpeed = 0 - brake >> 2;
                        }
                    } else {
                        this.facingRight = true;
                    }
                }
            } else if (Input.isHeld(Input.KEY_RIGHT) || this.autoRun) {
                this.facingRight = true;
                if (this.groundSpeed >= 0) {
                    if (this.animId != 4) {
                        this.groundSpeed += this.curAccel;
                        if (this.groundSpeed > this.curTopSpeed) {
                            this.groundSpeed -= this.curAccel;
                            if (this.groundSpeed < this.curTopSpeed) {
                                this.groundSpeed = this.curTopSpeed;
                            }
                        }
                    }
                } else {
                    int brake = this.animId == 4 ? this.curFriction : this.curDecel;
                    this.groundSpeed += brake;
                    // groundSpeed above -1 means it reached zero or beyond; the push is then 388
                    // >> 2 = 97 to the right.
                    if (this.groundSpeed > -1) {
                        if (this.turnPending) {
                            this.groundSpeed = 0;
                            this.turnPending = false;
                        } else {
                            this.groundSpeed = brake >> 2;
                        }
                    } else {
                        this.facingRight = false;
                    }
                }
            }
        }
        // Run animation by speed: 0 is idle unless one of 38–40 is playing, below 160 is 1, below
        // 1040 is 2, and otherwise 3. Animations 4, 35 and 36 are not replaced.
        if (Math.abs(this.groundSpeed) <= 0) {
            if (this.animId != 38 && this.animId != 39 && this.animId != 40) {
                this.animId = 0;
            }
        } else if (this.animId != 4 && this.animId != 35 && this.animId != 36) {
            if (Math.abs(this.groundSpeed) < 160) {
                this.animId = 1;
            } else if (Math.abs(this.groundSpeed) < 1040) {
                this.animId = 2;
            } else {
                this.animId = 3;
            }
        }
        // Three-stage chain driven by prevAnim. While 18 plays, an action press arms stage 2, and
        // when rollTimer runs out, stage 2 starts 19 with x speed 700. When 19 ends, stage 3
        // (armed by a press during 19) starts 20 at 900 for 6 frames, after which the chain resets
        // and x speed is cleared. A missed press resets rollStage. animLocked marks these frames
        // for isOnPlatformBlocked.
        if (this.rollTimer > 0) {
            this.rollTimer--;
        }
        switch (this.prevAnim) {
            case 18:
                if (this.rollTimer == 0) {
                    if (this.rollStage >= 2) {
                        this.animId = 19;
                        this.animLocked = true;
                        this.setVelX(this.facingRight ? 700 : -700);
                    } else {
                        this.rollStage = 0;
                    }
                } else {
                    this.animId = 18;
                    this.animLocked = true;
                }
                if (Input.isPressed(Input.KEY_ACTION)) {
                    this.rollStage = 2;
                }
                break;
            case 19:
                if (this.sonicAnim.ended) {
                    if (this.rollStage >= 3) {
                        this.animId = 20;
                        this.animLocked = true;
                        this.setVelX(this.facingRight ? 900 : -900);
                        this.rollTimer = 6;
                    } else {
                        this.rollStage = 0;
                    }
                } else {
                    this.animId = 19;
                    this.animLocked = true;
                }
                if (Input.isPressed(Input.KEY_ACTION)) {
                    this.rollStage = 3;
                }
                break;
            case 20:
                if (this.rollTimer == 0) {
                    this.rollStage = 0;
                    this.setVelX(0);
                    break;
                }
                this.animId = 20;
                this.animLocked = true;
                break;
            default:
                break;
        }
        this.prevAnim = this.animId;
        // Shows turn animation 17 while exactly one direction is held against the facing, which
        // the braking code above keeps until speed crosses zero.
        if (this.rollStage == 0 && this.animId != 4 && (!Input.isHeld(Input.KEY_LEFT) || !Input.isHeld(Input.KEY_RIGHT)) && (Input.isHeld(Input.KEY_LEFT) && this.facingRight || Input.isHeld(Input.KEY_RIGHT) && !this.facingRight)) {
            this.animId = 17;
        }
        // A launch holds ground speed at 640 or more to the right with animation 11.
        if (this.launching) {
            if (this.groundSpeed < 640) {
                this.groundSpeed = 640;
            }
            this.animId = 11;
            this.facingRight = true;
        }
        // An armed speed boost adds 640 once in the current direction while slower than 640;
        // setSpeedBoost re-arms it.
        if (this.speedBoost && Math.abs(this.groundSpeed) < 640) {
            if (this.groundSpeed > 0 && this.speedBoostArmed) {
                this.groundSpeed += 640;
                this.speedBoostArmed = false;
            }
            if (this.groundSpeed < 0 && this.speedBoostArmed) {
                this.groundSpeed -= 640;
                this.speedBoostArmed = false;
            }
        }
        // Down alone: at speed 64 or less on near-flat ground (within 45°) it shows 5, where an
        // action press starts a spin dash and otherwise the camera pans down. Faster, it switches
        // to animation 4.
        if (!Input.isHeld(Input.KEY_LEFT) && !Input.isHeld(Input.KEY_RIGHT) && !this.launching && Input.isHeld(Input.KEY_DOWN) && !this.autoRun) {
            if (Math.abs(this.groundSpeed) <= 64 && (this.angle < 45 || this.angle > 315)) {
                this.animId = 5;
                if (Input.isPressed(Input.KEY_ACTION)) {
                    this.spinDashing = true;
                }
                if (!this.spinDashing) {
                    this.lookDir = 2;
                }
            } else {
                this.animId = 4;
            }
        }
        // From idle on near-flat ground, raw key masks 1048576 and 2097152 and the two dash keys
        // start a spin dash. All but the first pre-charge it (dashChargeTimer 12) with a 20-frame
        // re-press cooldown, and the dash keys also set facing.
        if (this.animId == 0 && (this.angle < 45 || this.angle > 315)) {
            if (Input.isPressed(1048576)) {
                this.spinDashing = true;
            } else if (Input.isPressed(2097152)) {
                this.spinDashing = true;
                this.dashChargeTimer = 12;
                this.spinCooldown = 20;
            } else if (Input.isPressed(Input.KEY_DASH_LEFT)) {
                this.facingRight = false;
                this.spinDashing = true;
                this.spinCooldown = 20;
                this.dashChargeTimer = 12;
            } else if (Input.isPressed(Input.KEY_DASH_RIGHT)) {
                this.facingRight = true;
                this.spinDashing = true;
                this.spinCooldown = 20;
                this.dashChargeTimer = 12;
            }
        }
        // Holding action while standing still shows 39 and pans the camera up.
        if (Input.isHeld(Input.KEY_ACTION) && !Input.isHeld(Input.KEY_DOWN) && Math.abs(this.groundSpeed) == 0 && !this.spinDashing) {
            this.animId = 39;
            this.lookDir = 1;
        }
        // A jump or mask 0x1000000 press jumps; that mask alone also sets holdingJump, which turns
        // off the short-hop cut in updateAirborne.
        if (Input.isPressed(Input.KEY_JUMP | 0x1000000)) {
            if (Input.isPressed(16777216)) {
                this.holdingJump = true;
            }
            this.doJump();
        } else if (Input.isHeld(Input.KEY_JUMP | 0x2000000)) {
            if (this.animId == 38 && this.sonicAnim.ended) {
                this.animId = 39;
            }
            if (this.animId != 38 && this.animId != 39 && this.animId == 0) {
                this.animId = 38;
            }
            if (this.animId == 39) {
                this.lookDir = 1;
            }
        } else {
            if (this.animId == 40 && this.sonicAnim.ended) {
                this.animId = 0;
            }
            if (this.animId == 38 || this.animId == 39) {
                this.animId = 40;
            }
        }
        // too slow to stay on a wall or ceiling: fall off
        if (this.angle >= 90 && this.angle <= 270 && Math.abs(slopeFactor * Draw.cos(this.angle) / 100) >= this.groundSpeed * this.groundSpeed / 4864 && !this.speedBoost) {
            this.splitSpeed();
            int x = rotateOffsetX(this.posX, 0, -this.hitBox.height() >> 1, this.angle);
            int y = rotateOffsetY(this.posY, 0, -this.hitBox.height() >> 1, this.angle);
            this.angle = 0;
            this.posX = rotateOffsetX(x, 0, this.hitBox.height() >> 1, this.angle);
            this.posY = rotateOffsetY(y, 0, this.hitBox.height() >> 1, this.angle);
            this.state = 1;
            return;
        }
        // A speed boost keeps its speed, so friction is skipped.
        if (this.speedBoost) {
            return;
        }
        // Friction applies with no direction held (auto-run counts as held), and always in
        // animation 4 or on a spring. It takes curAccel (44) per frame, or half that in animation
        // 4, and stops exactly at 0.
        if (!Input.isHeld(Input.KEY_LEFT | Input.KEY_RIGHT) && !this.autoRun || this.animId == 4 || this.springActive) {
            int brake = this.animId != 4 ? this.curAccel : this.curAccel >> 1;
            if (this.groundSpeed > 0) {
                this.groundSpeed -= brake;
                if (this.groundSpeed < 0) {
                    this.turnPending = false;
                    this.groundSpeed = 0;
                }
            } else if (this.groundSpeed < 0) {
                this.groundSpeed += brake;
                if (this.groundSpeed > 0) {
                    this.turnPending = false;
                    this.groundSpeed = 0;
                }
            }
        }
        // A jump earlier in this call already switched to state 1, so that frame's gravity is
        // added here.
        if (this.state == 1) {
            this.velY += StageObject.gravity;
        }
    }

    /**
     * Velocity update for state 2 (standing on a platform object). It mirrors updateGroundMotion
     * on velX, since the platform carries the body. Gravity is added at the end, and moveAttached
     * cancels it while the platform still holds the player.
     */
    private void updateAirMotion() {
        this.spinJump = false;
        int accelStep = this.curAccel;
        int maxSpeed = this.curTopSpeed;
        // Left held, or forced walk facing left, goes left; right held, or forced walk facing
        // right, goes right.
        if (!Input.isHeld(Input.KEY_LEFT) && (!this.forcedWalk || this.facingRight)) {
            if (Input.isHeld(Input.KEY_RIGHT) || this.forcedWalk && this.facingRight) {
                this.facingRight = true;
                if (this.velX >= 0) {
                    if (this.animId != 4) {
                        this.velX += accelStep;
                        if (this.velX > maxSpeed) {
                            this.velX -= accelStep;
                            if (this.velX < maxSpeed) {
                                this.velX = maxSpeed;
                            }
                        }
                    }
                } else {
                    int brake = this.animId == 4 ? this.curFriction : this.curDecel;
                    this.velX += brake;
                    if (this.velX > -1) {
                        this.velX = brake >> 2;
                    } else {
                        this.facingRight = false;
                    }
                }
            }
        } else {
            this.facingRight = false;
            if (this.velX <= 0) {
                if (this.animId != 4) {
                    this.velX -= accelStep;
                    if (this.velX < -maxSpeed) {
                        this.velX += accelStep;
                        if (this.velX > -maxSpeed) {
                            this.velX = -maxSpeed;
                        }
                    }
                }
            } else {
                int brake = this.animId == 4 ? this.curFriction : this.curDecel;
                this.velX -= brake;
                if (this.velX < 0) {
                    this.velX = 0 - brake >> 2;
                } else {
                    this.facingRight = true;
                }
            }
        }
        // Same animation thresholds as on the ground, but with a dead zone of 64 for idle.
        if (Math.abs(this.velX) <= 64) {
            if (this.animId != 38 && this.animId != 39 && this.animId != 40) {
                this.animId = 0;
            }
        } else if (this.animId != 4) {
            if (Math.abs(this.velX) < 160) {
                this.animId = 1;
            } else if (Math.abs(this.velX) < 1040) {
                this.animId = 2;
            } else {
                this.animId = 3;
            }
        }
        if (this.rollTimer > 0) {
            this.rollTimer--;
        }
        switch (this.prevAnim) {
            case 18:
                if (this.rollTimer == 0) {
                    if (this.rollStage >= 2) {
                        this.animId = 19;
                        this.setVelX(this.facingRight ? 700 : -700);
                        this.animLocked = true;
                    } else {
                        this.rollStage = 0;
                    }
                } else {
                    this.animId = 18;
                    this.animLocked = true;
                }
                if (Input.isPressed(Input.KEY_ACTION)) {
                    this.rollStage = 2;
                }
                break;
            case 19:
                if (this.sonicAnim.ended) {
                    if (this.rollStage >= 3) {
                        this.animId = 20;
                        this.setVelX(this.facingRight ? 900 : -900);
                        this.rollTimer = 6;
                        this.animLocked = true;
                    } else {
                        this.rollStage = 0;
                    }
                } else {
                    this.animId = 19;
                    this.animLocked = true;
                }
                if (Input.isPressed(Input.KEY_ACTION)) {
                    this.rollStage = 3;
                }
                break;
            case 20:
                if (this.rollTimer == 0) {
                    this.rollStage = 0;
                    this.setVelX(0);
                    break;
                }
                this.animId = 20;
                this.animLocked = true;
                break;
            default:
                break;
        }
        this.prevAnim = this.animId;
        if (Input.isHeld(Input.KEY_DOWN)) {
            if (Math.abs(this.velX) <= 64) {
                this.animId = 5;
                if (Input.isPressed(Input.KEY_ACTION)) {
                    this.spinDashing = true;
                }
                if (!this.spinDashing) {
                    this.lookDir = 2;
                }
            } else {
                this.animId = 4;
            }
        }
        if (this.animId == 0) {
            if (Input.isPressed(1048576)) {
                this.spinDashing = true;
            } else if (Input.isPressed(2097152)) {
                this.spinDashing = true;
                this.dashChargeTimer = 12;
                this.spinCooldown = 20;
            } else if (Input.isPressed(Input.KEY_DASH_LEFT)) {
                this.facingRight = false;
                this.spinDashing = true;
                this.spinCooldown = 20;
                this.dashChargeTimer = 12;
            } else if (Input.isPressed(Input.KEY_DASH_RIGHT)) {
                this.facingRight = true;
                this.spinDashing = true;
                this.spinCooldown = 20;
                this.dashChargeTimer = 12;
            }
        }
        if (Input.isHeld(Input.KEY_ACTION) && !Input.isHeld(Input.KEY_DOWN) && Math.abs(this.velX) == 0 && !this.spinDashing) {
            this.animId = 39;
            this.lookDir = 1;
        }
        if (Input.isPressed(Input.KEY_JUMP | 0x1000000)) {
            if (Input.isPressed(16777216)) {
                this.holdingJump = true;
            }
            this.doJump();
        } else if (Input.isHeld(Input.KEY_JUMP | 0x2000000)) {
            if (this.animId == 38 && this.sonicAnim.ended) {
                this.animId = 39;
            }
            if (this.animId != 38 && this.animId != 39 && this.animId == 0) {
                this.animId = 38;
            }
            if (this.animId == 39) {
                this.lookDir = 1;
            }
        } else {
            if (this.animId == 40 && this.sonicAnim.ended) {
                this.animId = 0;
            }
            if (this.animId == 38 || this.animId == 39) {
                this.animId = 40;
            }
        }
        // Friction is the same as on the ground, except that forced walk also counts as holding a
        // direction.
        if (!Input.isHeld(Input.KEY_LEFT | Input.KEY_RIGHT) && !this.forcedWalk) {
            int brake = this.animId != 4 ? this.curAccel : this.curAccel >> 1;
            if (this.velX > 0) {
                this.velX -= brake;
                if (this.velX < 0) {
                    this.velX = 0;
                }
            } else if (this.velX < 0) {
                this.velX += brake;
                if (this.velX > 0) {
                    this.velX = 0;
                }
            }
        }
        this.velY += StageObject.gravity;
    }

    /**
     * Free-flight update for state 1. It covers direct air control with curRunAccel (88) capped at
     * top speed, a mid-air dash on a second tap of a direction, a one-time jump-press effect, air
     * drag, the short-hop cut, gravity, and animation changes.
     */
    private void updateAirborne() {
        if (this.animId == 8) {
            this.updateRunAnim();
        }
        if (!this.hurtNoControl) {
            // A launch blocks steering left, and the air acceleration is twice the ground one,
            // with speed clamped at top speed.
            if (!this.launching && (Input.isHeld(Input.KEY_LEFT) || this.forcedWalk && !this.facingRight)) {
                this.velX -= this.curRunAccel;
                if (this.velX < -this.curTopSpeed) {
                    this.velX = -this.curTopSpeed;
                }
                this.facingRight = false;
            } else if (Input.isHeld(Input.KEY_RIGHT) || this.autoRun || this.forcedWalk && this.facingRight) {
                this.velX += this.curRunAccel;
                if (this.velX > this.curTopSpeed) {
                    this.velX = this.curTopSpeed;
                }
                this.facingRight = true;
            }
            // A direction pressed after the jump opens a 10-frame window, unless a release was
            // already seen, and closes the other side's window.
            if (!this.launching && Input.isPressed(Input.KEY_LEFT)) {
                if (!this.dirReleased) {
                    this.spinLeftTimer = 10;
                }
                this.spinRightTimer = 0;
            }
            if (Input.isPressed(Input.KEY_RIGHT)) {
                this.spinLeftTimer = 0;
                if (!this.dirReleased) {
                    this.spinRightTimer = 10;
                }
            }
        }
        // During a spin jump, releasing the direction and holding it again inside its window
        // starts animation 15, kills vertical speed and adds pushSpeed (480) that way.
        if (this.animId == 4 && this.spinJump) {
            if (this.spinLeftTimer > 0) {
                this.spinLeftTimer--;
                if (!Input.isHeld(Input.KEY_LEFT)) {
                    this.dirReleased = true;
                }
                if (this.dirReleased && Input.isHeld(Input.KEY_LEFT)) {
                    this.animId = 15;
                    this.spinLeftTimer = 0;
                    this.velY = 0;
                    this.velX -= pushSpeed;
                    this.spinJump = false;
                }
            }
            if (this.spinRightTimer > 0) {
                this.spinRightTimer--;
                if (!Input.isHeld(Input.KEY_RIGHT)) {
                    this.dirReleased = true;
                }
                if (this.dirReleased && Input.isHeld(Input.KEY_RIGHT)) {
                    this.animId = 15;
                    this.spinRightTimer = 0;
                    this.velY = 0;
                    this.velX += pushSpeed;
                    this.spinJump = false;
                }
            }
            // A second jump press during a spin jump shows effect 0, which collideAt turns into an
            // extra collision box in sprites.
            if (this.spinJump && Input.isPressed(Input.KEY_JUMP | 0x1000000)) {
                this.effectId = 0;
                this.spinJump = false;
            }
        }
        // Unless rising faster than 759, x speed loses a sixteenth each frame: 800 becomes 750 and
        // -800 becomes -750. Integer division rounds toward zero, so speeds below 16 stay as they
        // are.
        if (this.velY >= -759) {
            int drag = this.velX / airDragDiv;
            if (this.velX > 0) {
                this.velX -= drag;
                if (this.velX < 0) {
                    this.velX = 0;
                }
            } else if (this.velX < 0) {
                this.velX -= drag;
                if (this.velX > 0) {
                    this.velX = 0;
                }
            }
        }
        // For the 4 frames after a jump, letting go of jump adds three quarters of gravity more
        // per frame, so a tap gives a lower jump.
        if (this.jumpHoldTimer > 0) {
            this.jumpHoldTimer--;
            if (!this.holdingJump && !Input.isHeld(Input.KEY_JUMP)) {
                this.velY += StageObject.gravity >> 1;
                this.velY += StageObject.gravity >> 2;
            }
        }
        if (this.jumpHoldTimer == 0) {
            this.holdingJump = false;
        }
        this.velY += StageObject.gravity;
        // 9 becomes 10 when it ends, 14 becomes 10 once the body falls, and 15 becomes 16 when it
        // ends.
        if (this.animId == 9 && this.sonicAnim.ended) {
            this.animId = 10;
        }
        if (this.animId == 14 && this.velY > 0) {
            this.animId = 10;
        }
        if (this.sonicAnim.ended) {
            switch (this.animId) {
                case 9:
                    this.animId = 10;
                    return;
                case 15:
                    this.animId = 16;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts a jump from any state. During a launch it first probes the ceiling on layer 1 and
     * refuses the jump under one. Ground speed becomes velocity, and the jump impulse is added
     * along the surface normal, so on flat ground velY gains jumpVelocity. The min with jumpCap
     * guarantees an upward speed of at least twice gravity. The body is then turned upright about
     * the point 768 above its feet.
     */
    public final void doJump() {
        if (this.launching) {
            this.layer = 1;
            boolean blocked = this.hasCeilingAbove();
            this.layer = 0;
            if (blocked) {
                return;
            }
        }
        if (this.state == 0) {
            this.splitSpeed();
        }
        this.state = 1;
        this.velY += jumpVelocity * Draw.cos(this.angle) / 100;
        this.velX += jumpVelocity * -Draw.sin(this.angle) / 100;
        this.velY = Math.min(this.velY, jumpCap);
        int x = rotateOffsetX(this.posX, 0, -768, this.angle);
        int y = rotateOffsetY(this.posY, 0, -768, this.angle);
        this.angle = 0;
        this.posX = rotateOffsetX(x, 0, 768, this.angle);
        this.posY = rotateOffsetY(y, 0, 768, this.angle);
        this.animId = 4;
        this.spinLeftTimer = 0;
        this.spinRightTimer = 0;
        this.dirReleased = false;
        if (this.launching) {
            this.layer = 1;
            this.launching = false;
        }
        this.spinJump = true;
        this.jumpHoldTimer = 4;
        this.turnPending = false;
        this.prevAnim = 0;
        this.rollTimer = 0;
        this.rollStage = 0;
        System.out.println("do jump");
    }

    /**
     * Centre of the hitbox in units, as last built by updateHitbox.
     */
    public final int getCenterX() {
        return this.hitBox.left + this.hitBox.right >> 1;
    }

    public final int getCenterY() {
        return this.hitBox.top + this.hitBox.bottom >> 1;
    }

    public final void onInteract(SonicPlayer other, int value) {}

    /**
     * Only layers 0 and 1 are accepted; any other value is ignored.
     */
    public final void setLayer(int layer) {
        if (layer >= 0 && layer <= 1) {
            this.layer = layer;
            return;
        }
    }

    /**
     * Rebuilds groundSpeed from velocity, picks the run animation from it (same thresholds as
     * updateGroundMotion), and applies an armed speed boost once when slower than 640.
     */
    private void syncSpeed() {
        this.joinSpeed();
        if (Math.abs(this.groundSpeed) == 0) {
            this.animId = 0;
        } else if (Math.abs(this.groundSpeed) < 160) {
            this.animId = 1;
        } else if (Math.abs(this.groundSpeed) < 1040) {
            this.animId = 2;
        } else {
            this.animId = 3;
        }
        if (this.speedBoost) {
            if (this.groundSpeed > 0 && this.groundSpeed < 640 && this.speedBoostArmed) {
                this.groundSpeed += 640;
                this.speedBoostArmed = false;
            }
            if (this.groundSpeed < 0 && this.groundSpeed > -640 && this.speedBoostArmed) {
                this.groundSpeed -= 640;
                this.speedBoostArmed = false;
            }
        }
    }

    /**
     * Rebuilds the hitbox and runs object collision for position x, y. sprites holds the extra
     * boxes for this check. Effect 0 adds a 1920-unit square (30 pixels) centred on x, reaching
     * 256 below the feet. The green-shield box, 9600 square centred 768 above the feet, is only
     * resized here. checkCollisions can call onEvent, which may move the body, so solidBox is
     * refreshed afterwards.
     */
    private void collideAt(int x, int y) {
        this.stopMoving = false;
        int savedAngle = this.angle;
        this.updateHitbox();
        this.angle = savedAngle;
        this.sprites.removeAllElements();
        if (this.effectId == 0) {
            this.barrierBox.set(x - 960, y - 1920 + 256, 1920, 1920);
            this.sprites.addElement(this.barrierBox);
        }
        if (isEffectActive()) {
            this.greenBarrierBox.set(x - 4800, y - 4800 - 768, 9600, 9600);
        }
        StageObject.checkCollisions(this);
        this.refreshSolidBox();
    }

    /**
     * Body height for side placement in onEvent: 1536 standing, 1024 in animations 4–7.
     */
    private int getHeightForAnim() {
        int height = 1536;
        if (this.animId == 4 || this.animId == 5 || this.animId == 6 || this.animId == 7) {
            height = 1024;
        }
        return height;
    }

    /**
     * solidBox is 1024 wide and the animation's height, centred half that height above the feet
     * along the slope; the box itself stays axis-aligned.
     */
    private void refreshSolidBox() {
        int height = 1536;
        if (this.animId == 4 || this.animId == 5 || this.animId == 6 || this.animId == 7) {
            height = 1024;
        }
        this.boxX = rotateOffsetX(this.posX, 0, -height >> 1, this.angle);
        this.boxY = rotateOffsetY(this.posY, 0, -height >> 1, this.angle);
        int l = this.boxX - 512;
        int t = this.boxY - (height >> 1);
        int r = this.boxX + 512;
        int b = this.boxY + (height >> 1);
        this.solidBox.set(l, t, r - l, b - t);
    }

    /**
     * Moves the body to x, y through the collision movers, stopping early at any stop.
     */
    public final void moveTo(int x, int y) {
        this.moveToward(x, y, false);
    }

    /**
     * Sets delta to the distance to x, y and runs movers until it is used up or a stop occurs,
     * then updates the corner. With direct false, moveAndCollide runs every pass, followed by
     * moveOnGround in state 0 or moveAndCollide again in state 2.
     */
    private void moveToward(int x, int y, boolean direct) {
        this.deltaX = x - this.posX;
        this.deltaY = y - this.posY;
        this.stopMoving = false;
        while (true) {
            if (this.deltaX == 0 && this.deltaY == 0 || this.stopMoving) {
                this.cornerX = this.posX - 512;
                this.cornerY = this.posY - 1536;
                return;
            }
            if (!direct) {
                this.moveAndCollide();
            }
            switch (this.state) {
                case 0:
                    this.moveOnGround();
                    continue;
                case 1:
                    if (direct) {
                        this.moveAndCollide();
                    }
                    continue;
                case 2:
                    this.moveAndCollide();
                    continue;
                default:
                    continue;
            }
        }
    }

    private void refreshHitbox() {
        this.updateHitbox();
    }

    /**
     * Reply from object collision, where side names the face of other that was met. 0 places the
     * body under other (head hit), 1 on its top (landing), 3 against its left face and 2 against
     * its right face.
     */
    public final void onEvent(int side, StageObject other) {
        switch (side) {
            case 0:
                // A head hit under an object kills the player when standing on flat ground or on a
                // platform, since the body is then squeezed between the floor and the object.
                if (this.deltaY < 0) {
                    this.setVelY(0);
                    this.deltaY = 0;
                }
                this.posY = other.getBounds().bottom + this.hitBox.height();
                if (this.state != 0 && this.state != 2 || this.angle != 0) {
                    break;
                }
                this.die();
                break;
            case 1:
                // Landing on an object makes it the platform in state 2 and ends the current move;
                // speed is routed through velocity so it carries over. Landing again on the
                // platform already being ridden sets blockedByPlatform, so moveAttached skips
                // carry() for that move.
                if (this.state == 0) {
                    this.splitSpeed();
                }
                if (this.state != 2) {
                    this.syncSpeed();
                }
                this.setVelY(0);
                this.deltaY = 0;
                this.posY = other.getBounds().top;
                if (this.isRidingPlatform(other)) {
                    this.blockedByPlatform = true;
                }
                if (this.state != 2 || !this.isRidingPlatform(other)) {
                    this.platform = other;
                    this.state = 2;
                    this.stopMoving = true;
                }
                this.onPlatform = true;
                return;
            case 2:
            case 3:
                // The body is put beside the face, offset along the slope by half its height.
                // Pressing into it on the ground or a platform shows push animation 8, and x speed
                // toward it is dropped.
                if (side == 3) {
                    this.posX = other.getBounds().left - (this.hitBox.width() >> 1) + 64;
                    this.posX = rotateOffsetX(this.posX, 0, this.getHeightForAnim() >> 1, this.angle);
                    if (Input.isHeld(Input.KEY_RIGHT) && this.state != 1) {
                        this.animId = 8;
                    }
                    if (this.getVelX() > 0) {
                        this.setVelX(0);
                        this.deltaX = 0;
                    }
                    this.hitRightWall = true;
                } else {
                    this.posX = other.getBounds().right + (this.hitBox.width() >> 1);
                    this.posX = rotateOffsetX(other.getBounds().right + (this.hitBox.width() >> 1), 0, this.getHeightForAnim() >> 1, this.angle);
                    if (Input.isHeld(Input.KEY_LEFT) && this.state != 1) {
                        this.animId = 8;
                    }
                    if (this.getVelX() < 0) {
                        this.setVelX(0);
                        this.deltaX = 0;
                    }
                    this.hitLeftWall = true;
                }
                // On the ground the wall also ends moveOnGround's x progress, and y delta too if
                // no x delta is left; in the air the next step is no longer taken along x.
                switch (this.state) {
                    case 0:
                        this.moveStartX = this.posX;
                        this.stepDX = 0;
                        if (this.deltaX == 0) {
                            this.deltaY = 0;
                            this.stepDY = 0;
                            return;
                        }
                        break;
                    case 1:
                        this.moveHorizontal = false;
                        break;
                    default:
                        break;
                }
                return;
            default:
                break;
        }
    }

    /**
     * True in animations 4, 6, 7 or 18–20, while invincible, or while an extra box is in sprites.
     */
    public final boolean isInAction() {
        if (this.animId != 18 && this.animId != 19 && this.animId != 20 && this.animId != 4 && this.animId != 6 && this.animId != 7 && invincibleTimer <= 0 && this.sprites.size() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Requires animLocked or force, then the same pose test as isInAirAction.
     */
    public final boolean isOnPlatformBlocked(boolean force) {
        if (!this.animLocked && !force) {
            return false;
        }
        return this.isInAirAction();
    }

    public final boolean isInAirAction() {
        if (this.animId != 18 && this.animId != 19 && this.animId != 20 && this.animId != 4 && this.sprites.size() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * On the ground the x velocity is derived from groundSpeed and the slope angle.
     */
    public final int getVelX() {
        if (this.state == 0) {
            return this.groundSpeed * Draw.cos(this.angle) / 100;
        }
        return this.velX;
    }

    public final int getVelY() {
        if (this.state == 0) {
            return this.groundSpeed * Draw.sin(this.angle) / 100;
        }
        return this.velY;
    }

    /**
     * On the ground the speed is rebuilt from the new x and the current y component. setVelX(0)
     * thus stops the player on flat ground, but on a slope keeps the sin² share of the speed.
     * Speed 1000 with a sin value of 50 gives vy 500 and leaves (500*50)/100 = 250.
     */
    public final void setVelX(int vx) {
        if (this.state == 0) {
            int vy = this.groundSpeed * Draw.sin(this.angle) / 100;
            this.groundSpeed = (vx * Draw.cos(this.angle) + vy * Draw.sin(this.angle)) / 100;
            return;
        }
        super.setVelX(vx);
    }

    /**
     * Same rebuild for y: keeps the current x component and adds the new vy along the slope.
     */
    public final void setVelY(int vy) {
        if (this.state == 0) {
            int vx = this.groundSpeed * Draw.cos(this.angle) / 100;
            this.groundSpeed = (vx * Draw.cos(this.angle) + vy * Draw.sin(this.angle)) / 100;
            return;
        }
        super.setVelY(vy);
    }

    /**
     * Sets one velocity axis: direction 0 sets velY to speed, 1 to -speed (upward), 2 sets velX to
     * speed and 3 to -speed. That axis's pending delta is dropped. On the ground the result is
     * folded back into groundSpeed. An upward launch also goes airborne with animation 9 restarted
     * and ends the current move.
     */
    public final void launch(int speed, int direction) {
        if (this.state == 0) {
            this.splitSpeed();
        }
        switch (direction) {
            case 0:
                this.velY = speed;
                this.deltaY = 0;
                break;
            case 1:
                this.velY = -speed;
                this.deltaY = 0;
                break;
            case 2:
                this.velX = speed;
                this.deltaX = 0;
                break;
            case 3:
                this.velX = -speed;
                this.deltaX = 0;
                break;
            default:
                break;
        }
        if (this.state == 0) {
            this.joinSpeed();
        }
        if (direction == 1) {
            this.animId = 9;
            this.state = 1;
            this.stopMoving = true;
            this.sonicAnim.reset();
        }
    }

    /**
     * An upward launch shows animation 14 instead, which updateAirborne turns into 10 once the
     * body falls.
     */
    public final void launchDirection(int speed, int direction) {
        this.launch(speed, direction);
        if (direction == 1) {
            this.animId = 14;
            this.state = 1;
        }
    }

    /**
     * Acts only when StageObject.player has recovered (no hurt timer, no invincibility, not dead).
     * It knocks the body back opposite to facing with hurtSpeedX 384 and up with hurtSpeedY -992,
     * and gives 32 blinking frames. The body is turned upright, airborne and off any platform.
     * Without a shield, rings scatter and drop to 0, or the player dies with no rings; with a
     * shield, only the shield is lost.
     */
    public final void takeHit() {
        if (StageObject.player.isRecovered()) {
            this.animId = 12;
            if (this.state == 2) {
                // Lifts the body 2 pixels off the platform before the hitbox is rebuilt.
                this.posY -= 128;
                this.refreshHitbox();
            }
            if (this.attached && this.attachTarget != null && this.attachTarget.canRelease()) {
                this.attached = false;
                this.attachTarget = null;
            }
            this.hurtTimer = 32;
            this.velX = (this.facingRight ? -1 : 1) * hurtSpeedX;
            this.velY = hurtSpeedY;
            int x = rotateOffsetX(this.posX, 0, -768, this.angle);
            int y = rotateOffsetY(this.posY, 0, -768, this.angle);
            this.angle = 0;
            this.posX = rotateOffsetX(x, 0, 768, this.angle);
            this.posY = rotateOffsetY(y, 0, 768, this.angle);
            this.state = 1;
            this.stopMoving = true;
            this.deltaX = 0;
            this.deltaY = 0;
            this.onPlatform = false;
            this.platform = null;
            if (shieldType == 0) {
                if (ringCount > 0) {
                    RingSpawner.scatter(ringCount, this.getPosX(), this.getMidY(), this.layer);
                    ringCount = 0;
                } else {
                    this.die();
                }
            } else {
                shieldType = 0;
            }
            this.hurtNoControl = true;
            this.prevAnim = 0;
            this.rollTimer = 0;
            this.rollStage = 0;
            this.spinDashing = false;
            if (this.launching) {
                this.layer = 1;
                this.launching = false;
            }
        }
    }

    /**
     * Recovered means no hurt blinking, no invincibility and not dead.
     */
    public final boolean isRecovered() {
        if (this.hurtTimer <= 0 && invincibleTimer <= 0 && !this.dead) {
            return true;
        }
        return false;
    }

    /**
     * Riding needs state 2 with other as the current platform and no attachment.
     */
    public final boolean isRidingPlatform(StageObject other) {
        if (this.attached) {
            return false;
        }
        if (this.state != 2) {
            return false;
        }
        if (this.platform == other) {
            return true;
        }
        return false;
    }

    /**
     * The body middle is 768 units (half the standing height) above the feet; getMidY is the
     * inverse.
     */
    public final void setMidY(int y) {
        this.posY = y + 768;
    }

    public final int getPosX() {
        return this.posX;
    }

    public final int getMidY() {
        return this.posY - 768;
    }

    /**
     * One frame of a held spin dash. With the charge timer above 9, the charged animation 7 just
     * plays. Otherwise an action press, or holding the dash masks once the 20-frame cooldown has
     * run out, recharges to 12 and restarts the animation. The cooldown counts down only while the
     * charge is empty. Speed is held at zero while charging.
     */
    private void tickSpinDash() {
        this.animId = 6;
        if (this.dashChargeTimer > 9) {
            this.animId = 7;
        } else {
            if (Input.isPressed(Input.KEY_ACTION) || Input.isHeld(0x200000 | Input.KEY_DASH_LEFT | Input.KEY_DASH_RIGHT) && this.spinCooldown == 0) {
                this.dashChargeTimer = 12;
                this.animId = 7;
                this.spinCooldown = 20;
                this.sonicAnim.reset();
            }
            if (this.dashChargeTimer == 0 && this.spinCooldown > 0) {
                this.spinCooldown--;
            }
        }
        // Effect 2 shows while charged and effect 1 otherwise; drawPlayer draws the chosen effect
        // frame.
        if (this.dashChargeTimer > 0) {
            this.dashChargeTimer--;
            this.effectId = 2;
        } else {
            this.effectId = 1;
        }
        switch (this.state) {
            case 0:
                this.groundSpeed = 0;
                break;
            default:
                this.velX = 0;
                break;
        }
        // releasing the keys lets the charged dash go
        if (!Input.isHeld(Input.KEY_DOWN | Input.KEY_DASH_LEFT | Input.KEY_DASH_RIGHT | 0x100000 | 0x200000)) {
            // On release, speed becomes dashSpeed (1438), or dashSpeedMax (2056) if charge
            // remains, signed by facing, and the body rolls in animation 4. animLocked lets update
            // clear dash effects next frame.
            this.effectId = -1;
            switch (this.state) {
                case 0:
                    this.groundSpeed = dashSpeed;
                    if (this.dashChargeTimer > 0) {
                        this.groundSpeed = dashSpeedMax;
                    }
                    if (!this.facingRight) {
                        this.groundSpeed = -this.groundSpeed;
                    }
                    break;
                default:
                    this.velX = dashSpeed;
                    if (this.dashChargeTimer > 0) {
                        this.velX = dashSpeedMax;
                    }
                    if (!this.facingRight) {
                        this.velX = -this.velX;
                    }
                    break;
            }
            this.dashChargeTimer = 0;
            this.animId = 4;
            this.spinDashing = false;
            this.animLocked = true;
        }
        // In the air the charge still falls under gravity; on the ground there is no vertical
        // motion to add.
        switch (this.state) {
            case 0:
                return;
            default:
                this.velY += StageObject.gravity;
                return;
        }
    }

    /**
     * Sets ground speed on the ground or x speed on a platform; returns false in the air and
     * changes nothing.
     */
    public final boolean setSpeed(int groundSpeed) {
        if (this.state == 0) {
            this.groundSpeed = groundSpeed;
            return true;
        }
        if (this.state == 2) {
            this.velX = groundSpeed;
            return true;
        }
        return false;
    }

    public final boolean isOnGround() {
        if (this.state == 0) {
            return true;
        }
        return false;
    }

    /**
     * Puts the body in the air at x with its feet 2048 (32 pixels) below y, at rest, in animation
     * 13 with the given facing. Ground state is turned into air first, so only a body in state 2
     * is refused.
     */
    public final boolean startRespawn(int x, int y, boolean faceLeft) {
        if (this.state == 0) {
            this.state = 1;
        }
        if (this.state == 1) {
            this.animId = 13;
            this.facingRight = !faceLeft;
            this.posX = x;
            this.posY = y + 2048;
            this.velX = 0;
            this.velY = 0;
            return true;
        }
        return false;
    }

    /**
     * Only from the ground, when moving at 300 or more in the direction given, which must match
     * the current facing. Shows animation 31, puts the body 1024 (16 pixels) short of x, locks
     * input, and sets speed to 300 against the facing direction.
     */
    public final boolean startBrake(int x, boolean facingRight) {
        if (this.state == 0 && (this.facingRight && facingRight && this.groundSpeed >= 300 || !this.facingRight && !facingRight && this.groundSpeed <= -300)) {
            this.animId = 31;
            this.facingRight = facingRight;
            this.posX = x + (this.facingRight ? -1 : 1) * 1024;
            this.lockInput();
            this.groundSpeed = (this.facingRight ? -1 : 1) * 300;
            this.deltaX = 0;
            return true;
        }
        return false;
    }

    /**
     * Holds the body at x with its feet 2048 below y in animation 24, shifted 256 (4 pixels) back
     * from x against its facing.
     */
    public final void startLedge(int x, int y) {
        this.animId = 24;
        this.posX = x;
        this.posY = y + 2048;
        this.velX = 0;
        this.velY = 0;
        if (this.facingRight) {
            this.posX -= 256;
            return;
        }
        this.posX += 256;
    }

    /**
     * Airborne only: picks run animation 1, 2 or 3 from x speed, with thresholds 160 and 1040.
     */
    public final void updateRunAnim() {
        if (this.state == 1) {
            if (Math.abs(this.velX) < 160) {
                this.animId = 1;
                return;
            }
            if (Math.abs(this.velX) < 1040) {
                this.animId = 2;
                return;
            }
            this.animId = 3;
        }
    }

    /**
     * hitBox is 1024 wide and 1536 high when standing, 1152 high in animations 4–7 and 18–20, and
     * 1536 wide in 21. Its centre is half the height above the feet along the slope. Animation 11
     * is upright and raised 960 (frame 1) or 320.
     */
    public final void updateHitbox() {
        int height = 1536;
        int width = 1024;
        int boxAngle = this.angle;
        int shiftY = 0;
        if (this.animId == 4 || this.animId == 5 || this.animId == 6 || this.animId == 7 || this.animId == 18 || this.animId == 19 || this.animId == 20) {
            height = 1152;
        }
        if (this.animId == 11) {
            if (this.getFrameIndex() == 1) {
                shiftY = -960;
            } else {
                shiftY = -320;
            }
            boxAngle = 0;
        }
        if (this.animId == 21) {
            width = 1536;
        }
        this.boxX = rotateOffsetX(this.posX, 0, -height >> 1, boxAngle) + 0;
        this.boxY = rotateOffsetY(this.posY, 0, -height >> 1, boxAngle) + shiftY;
        int left = this.boxX - (width >> 1);
        int top = this.boxY - (height >> 1);
        int right = this.boxX + (width >> 1);
        int bottom = this.boxY + (height >> 1);
        this.hitBox.set(left, top, right - left, bottom - top);
    }

    public final void onSizeChanged(int width, int height) {}

    /**
     * On a steep surface (angle 45 to 315) at speeds below 474, the body slides. When stopped, one
     * frame of gravity is turned into ground speed along the slope, and direction input is ignored
     * for the next 7 frames.
     */
    private void updateIdleCooldown() {
        if (this.idleCooldown > 0) {
            this.idleCooldown--;
            return;
        }
        if (this.angle >= 45 && this.angle <= 315 && Math.abs(this.groundSpeed) < 474) {
            if (this.groundSpeed == 0) {
                this.splitSpeed();
                this.velY += StageObject.gravity;
                this.joinSpeed();
            }
            this.idleCooldown = 7;
        }
    }

    /**
     * Begins a scripted glide to targetX and a point 768 below targetY, i.e. where the feet go
     * when the middle is at targetY. Script speeds are pixels per frame turned into units (<< 6).
     * Phase 0 then moves by its fixed 250 step until arrival.
     */
    public final void startScriptedMove(int targetX, int targetY, int speedX, int speedY) {
        this.scripted = true;
        this.scriptPhase = 0;
        this.scriptTargetX = targetX;
        this.scriptTargetY = targetY + 768;
        this.velX = 250;
        this.velY = 250;
        this.scriptSpeedX = (speedX << 6) / 1;
        this.scriptSpeedY = (speedY << 6) / 1;
        this.stopMoving = true;
    }

    /**
     * While scripted, the script switches to phase 2 toward the new target, snapping onto it at
     * once if already past it in the direction of travel. Otherwise scripting starts immediately:
     * the body jumps there and drifts at the given speed in phase 1.
     */
    public final void updateScript(int targetX, int targetY, int speedX, int speedY) {
        if (this.scripted) {
            this.scriptTargetX = targetX;
            this.scriptTargetY = targetY + 768;
            this.scriptSpeedX = (speedX << 6) / 1;
            this.scriptSpeedY = (speedY << 6) / 1;
            this.scriptPhase = 2;
            if (this.velX > 0 && this.posX > this.scriptTargetX) {
                this.posX = this.scriptTargetX;
            }
            if (this.velX < 0 && this.posX < this.scriptTargetX) {
                this.posX = this.scriptTargetX;
            }
            if (this.velY > 0 && this.posY > this.scriptTargetY) {
                this.posY = this.scriptTargetY;
            }
            if (this.velY < 0 && this.posY < this.scriptTargetY) {
                this.posY = this.scriptTargetY;
            }
            this.stopMoving = true;
            return;
        }
        this.posX = targetX;
        this.posY = targetY + 768;
        this.velX = (speedX << 6) / 1;
        this.velY = (speedY << 6) / 1;
        this.scriptPhase = 1;
        this.scripted = true;
        this.stopMoving = true;
        this.deltaX = 0;
        this.deltaY = 0;
    }

    /**
     * Leaving a script always hands over to the air state.
     */
    public final void endScript() {
        if (this.scripted) {
            this.scripted = false;
            this.state = 1;
        }
    }

    /**
     * Enters track mode with no track object yet; update lets the body fall until rideTrack
     * attaches one.
     */
    public final void startTrack(int posX) {
        this.onTrack = true;
        this.posX = posX;
        this.velX = 0;
        this.velY = 0;
        this.track = null;
        this.stopMoving = true;
    }

    /**
     * Shoots the body up at -3140 off the track. launchFromTrack makes the next rideTrack set the
     * feet without the extra 512 rise.
     */
    public final void startFlyAway() {
        this.velX = 0;
        this.velY = -3140;
        this.track = null;
        this.stopMoving = true;
        this.launchFromTrack = true;
    }

    /**
     * Accepts only when other's bounds contain the feet and the body is on a track and not rising.
     * The first contact resets groundSpeed. Directions -1 to 1 set x speed from pixels (<< 6) and
     * put the feet at the track surface; other directions only set the feet. groundSpeed is then
     * rebuilt from velocity.
     */
    public final boolean rideTrack(Track track, int speed, int direction, StageObject other) {
        if (!other.getBounds().contains(this.posX, this.posY)) {
            return false;
        }
        if (this.onTrack && this.velY >= 0) {
            if (this.track == null) {
                this.groundSpeed = 0;
            }
            this.track = track;
            this.splitSpeed();
            if (Math.abs(direction) <= 1) {
                this.velX = speed << 6;
                this.velY = 0;
                if (!this.launchFromTrack) {
                    this.posY = this.track.surfaceY(this.posX) - 512 + 768;
                } else {
                    this.launchFromTrack = false;
                    this.posY = this.track.surfaceY(this.posX) + 768;
                }
            } else {
                this.posY = this.track.surfaceY(this.posX) + 768;
            }
            this.joinSpeed();
            this.stopMoving = true;
            return true;
        }
        return false;
    }

    /**
     * Moves in a straight line in 512-unit steps along the longer axis, running collideAt at each
     * point so objects on the way react, and stops early if a reply sets stopMoving. Example: dx
     * 1200 visits 512, 1024 and then 1200. Each step's pixel movement goes into
     * StageObject.player.delta.
     */
    public final void moveSmooth(int fromX, int fromY, int toX, int toY) {
        int dx = toX - fromX;
        int dy = toY - fromY;
        if (dx == 0 && dy == 0) {
            this.posX = toX;
            this.posY = toY;
            return;
        }
        boolean alongX = Math.abs(dx) >= Math.abs(dy);
        int length = alongX ? Math.abs(dx) : Math.abs(dy);
        int lastX = fromX;
        int lastY = fromY;
        int travelled = 0;
        while (travelled <= length && travelled < length) {
            travelled += 512;
            if (travelled >= length) {
                travelled = length;
            }
            int x = fromX + dx * travelled / length;
            int y = fromY + dy * travelled / length;
            StageObject.player.delta.dx = (x >> 6) - (lastX >> 6);
            StageObject.player.delta.dy = (y >> 6) - (lastY >> 6);
            this.posX = x;
            this.posY = y;
            this.collideAt(x, y);
            if (this.stopMoving) {
                return;
            }
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Drops off other only when actually riding it; the shared player object is put into the air.
     */
    public final void detachFrom(StageObject other) {
        if (this.state == 2 && this.isRidingPlatform(other)) {
            StageObject.player.state = 1;
            StageObject.player.platform = null;
            this.onPlatform = false;
        }
    }

    /**
     * Type 1 sends the body up with at least 500: falling at 300 becomes -500, falling at 900
     * becomes -900, and rising at 200 becomes -500. It then leaves any platform and goes airborne
     * in animation 4. ignoreBounce turns this off.
     */
    public final void onInteractSwitch(int type) {
        if (this.ignoreBounce) {
            return;
        }
        switch (type) {
            case 1: {
                int vy;
                if ((vy = -this.getVelY()) > -500) {
                    vy = -500;
                }
                this.setVelY(vy);
                break;
            }
            default:
                break;
        }
        switch (type) {
            case 1:
                this.detachFrom(this.platform);
                this.state = 1;
                this.animId = 4;
                break;
            default:
                break;
        }
    }

    /**
     * Airborne only: reverses x, and reverses y unless the body was falling faster than
     * maxFallSpeed, in which case the upward speed is capped at maxFallSpeed.
     */
    public final void bounceOff(int side) {
        if (this.state == 1) {
            this.setVelX(-this.velX);
            if (-this.velY < -maxFallSpeed) {
                this.setVelY(-maxFallSpeed);
                return;
            }
            this.setVelY(-this.velY);
        }
    }

    public final boolean isOnTrack() {
        if (!this.onTrack && !this.trackEnding) {
            return false;
        }
        return true;
    }

    /**
     * Showing the body again also ends track mode.
     */
    public final void setVisible(boolean visible) {
        this.visible = visible;
        if (this.visible) {
            this.onTrack = false;
        }
    }

    /**
     * Attaching ends any script; from the next update the target drives the body.
     */
    public final void attachTo(StageObject attachTarget) {
        this.attached = true;
        this.attachTarget = attachTarget;
        this.scripted = false;
    }

    public final boolean isAttachedTo(StageObject other) {
        if (this.attachReady && other == this.attachTarget) {
            return true;
        }
        return false;
    }

    /**
     * Pops the body up at -800, stops the camera following and the clock, halts the current move
     * and clears hurt, chain and dash state. update then runs only the fall until deathHandled is
     * set.
     */
    public final void die() {
        this.velX = 0;
        this.velY = -800;
        this.state = 1;
        Camera.setTarget(null);
        this.dead = true;
        this.deathHandled = false;
        this.animId = 41;
        timerStopped = true;
        this.deltaX = 0;
        this.deltaY = 0;
        this.stopMoving = true;
        this.hurtTimer = 0;
        this.prevAnim = 0;
        this.rollTimer = 0;
        this.rollStage = 0;
        this.spinDashing = false;
        if (this.launching) {
            this.layer = 1;
            this.launching = false;
        }
        if (this.effectId == 1 || this.effectId == 2) {
            this.effectId = -1;
        }
    }

    /**
     * Requests the per-frame input lock that update applies around the motion update.
     */
    public final void lockInput() {
        this.inputLocked = true;
    }

    /**
     * Above speed 500 on the ground, launches up at 2200, then sideways at 2200 in the direction
     * of groundSpeed as re-folded by the first launch.
     */
    public final void launchOnBelt() {
        if (this.state == 0 && Math.abs(this.groundSpeed) > 500) {
            this.launch(2200, 1);
            if (this.groundSpeed > 0) {
                this.launch(2200, 2);
                return;
            }
            this.launch(2200, 3);
        }
    }

    /**
     * Stops the clock and caps ground speed at topSpeed; a body in animation 4 is first switched
     * to a run animation by syncSpeed.
     */
    public final void startAutoRun() {
        this.autoRunDelay = 10;
        this.autoRun = true;
        timerStopped = true;
        if (this.state == 0) {
            if (this.animId == 4) {
                this.syncSpeed();
            }
            if (this.groundSpeed > topSpeed) {
                this.groundSpeed = topSpeed;
            }
        }
    }

    /**
     * Drops the body in at x with its middle at y, rolled, and holds it still (see spawning in
     * update) until the camera settles.
     */
    public final void spawnAt(int x, int y) {
        this.animId = 4;
        this.state = 1;
        this.spawning = true;
        this.posX = x;
        this.setMidY(y);
        Camera.shake(14);
        this.refreshSolidBox();
    }

    /**
     * Uses the first free slot of five, with a 20-frame delay; when all five are busy the item is
     * dropped.
     */
    public static void queueItem(int item) {
        for (int i = 0; i < 5; i++) {
            if (effectSlots[i][0] == -1) {
                effectSlots[i][0] = item;
                effectSlots[i][1] = 20;
                return;
            }
        }
    }

    /**
     * 0 gives a life and replays the 1-up effect from the screen edge. 1 and 2 set the shield
     * type. 3 gives 320 frames of invincibility and 4 320 frames of doubled speed. 5 gives a
     * random entry of bonusValues in rings, 6 gives 5 rings and 7 gives 10.
     */
    private void applyItem(int item) {
        switch (item) {
            case 0:
                lives++;
                oneUpAnim.reset();
                oneUpOffset = Constants.screenWidth;
                return;
            case 1:
                shieldType = 1;
                return;
            case 2:
                shieldType = 2;
                return;
            case 3:
                invincibleTimer = 320;
                return;
            case 4:
                speedTimer = 320;
                return;
            case 5:
                addRings(bonusValues[RandomSource.next(bonusValues.length)]);
                return;
            case 6:
                addRings(5);
                return;
            case 7:
                addRings(10);
                break;
            default:
                break;
        }
    }

    /**
     * The test compares hundreds before and after, e.g. 95 + 10 = 105 goes from 0 to 1 and gives
     * one life. It is skipped in game mode 1.
     */
    public static void addRings(int amount) {
        int oldCount = ringCount;
        ringCount += amount;
        // every hundred rings gives an extra life
        if (StageObject.gameMode != 1 && oldCount / 100 != ringCount / 100) {
            lives++;
            oneUpAnim.reset();
            oneUpOffset = Constants.screenWidth;
        }
    }

    public static boolean isEffectActive() {
        if (shieldType == 2) {
            return true;
        }
        return false;
    }

    /**
     * Raises both the running score and the stage's bonusScore, shown instead of score in mode 1.
     */
    public static void addRingScore() {
        score += 100;
        bonusScore += 100;
    }

    public static void addBigScore() {
        score += 1000;
        bonusScore += 1000;
    }

    public final void setSpeedBoost() {
        this.speedBoost = true;
        this.speedBoostArmed = true;
    }

    public final void clearSpeedBoost() {
        this.speedBoost = false;
        this.speedBoostArmed = false;
    }

    /**
     * Ceiling test 1536 units above the feet on the current layer; doJump switches the layer
     * around it.
     */
    private boolean hasCeilingAbove() {
        boolean blocked = false;
        if (this.findCeiling(this.posX, this.posY - 1536) >= 0) {
            blocked = true;
        }
        return blocked;
    }

    public static void setScore(int value) {
        score = value;
    }

    public static int getScore() {
        return score;
    }

    /**
     * New game: score 0 and 2 spare lives.
     */
    public static void resetScore() {
        score = 0;
        lives = 2;
    }

    /**
     * Clears the per-stage counters and item queue and snapshots score and lives, which
     * restoreScore brings back.
     */
    public static void resetStage() {
        ringCount = 0;
        invincibleTimer = 0;
        speedTimer = 0;
        shieldType = 0;
        time = 0;
        timerStopped = false;
        bonusScore = 0;
        savedScore = score;
        savedLives = lives;
        for (int i = 0; i < 5; i++) {
            effectSlots[i][0] = -1;
        }
    }

    public static void restoreScore() {
        score = savedScore;
        lives = savedLives;
    }

    /**
     * The ring count turns red at zero, alternating every 240 units of time (4 ticks of 60). Mode
     * 1 shows bonusScore and hides the lives block.
     */
    public static void drawHud(GraphicsContext graphics) {
        Draw.drawImage(graphics, ringImage, 5, 2, 0);
        drawNumber(graphics, ringCount, 12 + hudOffset, 15, 0, ringCount == 0 && time / 240 % 2 == 0 ? 3 : 0);
        drawNumber(graphics, StageObject.gameMode == 1 ? bonusScore : score, scoreX + hudOffset, 8, 2, 0);
        drawClock(graphics, scoreX + hudOffset, 22);
        if (StageObject.gameMode != 1) {
            Draw.drawImage(graphics, sonicImage, Constants.screenWidth - 17, 6, 24);
            drawNumber(graphics, lives, Constants.screenWidth - 10 - hudOffset, 15, 0, 0);
            oneUpAnim.draw(graphics, oneUpOffset, 0);
        }
    }

    /**
     * Counts decimal digits by raising place by tens until value/place is 0: 1234 stops at place
     * 10000 with 4 digits. Zero gives 1 digit, and negative values count by magnitude.
     */
    public static void drawNumber(GraphicsContext graphics, int value, int x, int y, int align, int colorIdx) {
        int digits = 1;
        for (int place = 10; value / place != 0; place *= 10) {
            digits++;
        }
        drawDigits(graphics, value, x, y, align, colorIdx, digits);
    }

    /**
     * Draws exactly `digits` digits from the most significant down. Shorter values are zero-padded
     * (5 with 2 digits gives 05), and longer ones lose their leading digits (123 with 2 digits
     * gives 23). Math.abs drops the sign. Colour index 3 is red, 4 is yellow, and anything else
     * white.
     */
    private static void drawDigits(GraphicsContext gfx, int value, int x, int y, int align, int colorIdx, int digits) {
        int place = 1;
        for (int i = 1; i < digits; i++) {
            place *= 10;
        }

        int startX = 0;
        switch (align) {
            case 0:
                // centered
                startX = x - (digitSpacing[colorIdx] * (digits - 1) >> 1);
                break;
            case 1:
                // starts at x
                startX = x;
                break;
            case 2:
                // ends at x
                startX = x - digitSpacing[colorIdx] * (digits - 1);
                break;
            default:
                break;
        }

        for (int i = 0; i < digits; i++) {
            int digit = Math.abs(value / place) % 10;
            place /= 10;

            int color = 0xFFFFFF;
            switch (colorIdx) {
                case 3:
                    color = 0xFF0000;
                    break;
                case 4:
                    color = 0xFFFF00;
                    break;
                default:
                    break;
            }

            MenuScreen.drawText(gfx, "" + digit, startX + digitSpacing[colorIdx] * i, y, 17, color, 0);
        }
    }

    /**
     * drawClock reads time as milliseconds; each tick adds 60 unless stopped. It stops at 599999
     * (9:59.99 on the clock). With a time limit, reaching it kills the player and sets
     * Config.status to 0.
     */
    public static void tickTimer() {
        if (timerStopped) {
            return;
        }
        time += 60;
        if (time > 599999) {
            time = 599999;
        }
        if (GameMode.hasTimeLimit() && time == 599999 && StageObject.player != null) {
            StageObject.player.die();
            Config.status = 0;
        }
    }

    public static int getTime() {
        return time;
    }

    /**
     * Splits time into minutes, seconds and hundredths: 75430 gives 1, 15 and 43. They are drawn
     * right to left from x with separator options between the groups. Past 540000 under a time
     * limit, the clock blinks in colour 3.
     */
    private static void drawClock(GraphicsContext graphics, int x, int y) {
        int minutes = time / 60000;
        int seconds = time % 60000 / 1000;
        int hundredths = time % 60000 % 1000 / 10;
        int colorIdx = 0;
        if (GameMode.hasTimeLimit() && time > 540000 && time / 240 % 2 == 0) {
            colorIdx = 3;
        }
        drawDigits(graphics, hundredths, x, y, 2, colorIdx, 2);
        MenuScreen.drawOption(graphics, colorIdx == 3 ? 135 : 47, x - digitSpacing[colorIdx] * 2, y);
        drawDigits(graphics, seconds, x - digitSpacing[colorIdx] * 3, y, 2, colorIdx, 2);
        MenuScreen.drawOption(graphics, colorIdx == 3 ? 135 : 47, x - digitSpacing[colorIdx] * 5, y);
        drawDigits(graphics, minutes, x - digitSpacing[colorIdx] * 6, y, 2, colorIdx, 1);
    }

    /**
     * Same layout with separator option 125. Align 0 moves x right by 3.5 digit widths and align 1
     * by 7, so the given x becomes the centre or the left end of the roughly 7-digit-wide clock.
     */
    private static void drawTimeColon(GraphicsContext graphics, int value, int x, int y, int colorIdx, int align) {
        int minutes = value / 60000;
        int seconds = value % 60000 / 1000;
        int hundredths = value % 60000 % 1000 / 10;
        switch (align) {
            case 0:
                x += 7 * digitSpacing[colorIdx] >> 1;
                break;
            case 1:
                x += 7 * digitSpacing[colorIdx];
                break;
            default:
                break;
        }
        drawDigits(graphics, hundredths, x, y, 2, colorIdx, 2);
        MenuScreen.drawOption(graphics, 125, x - digitSpacing[colorIdx] * 2, y);
        drawDigits(graphics, seconds, x - digitSpacing[colorIdx] * 3, y, 2, colorIdx, 2);
        MenuScreen.drawOption(graphics, 125, x - digitSpacing[colorIdx] * 5, y);
        drawDigits(graphics, minutes, x - digitSpacing[colorIdx] * 6, y, 2, colorIdx, 1);
    }

    /**
     * Same as drawTimeColon but with separator option 47.
     */
    private static void drawTimeSlash(GraphicsContext graphics, int value, int x, int y, int colorIdx, int align) {
        int minutes = value / 60000;
        int seconds = value % 60000 / 1000;
        int hundredths = value % 60000 % 1000 / 10;
        switch (align) {
            case 0:
                x += 7 * digitSpacing[colorIdx] >> 1;
                break;
            case 1:
                x += 7 * digitSpacing[colorIdx];
                break;
            default:
                break;
        }
        drawDigits(graphics, hundredths, x, y, 2, colorIdx, 2);
        MenuScreen.drawOption(graphics, 47, x - digitSpacing[colorIdx] * 2, y);
        drawDigits(graphics, seconds, x - digitSpacing[colorIdx] * 3, y, 2, colorIdx, 2);
        MenuScreen.drawOption(graphics, 47, x - digitSpacing[colorIdx] * 5, y);
        drawDigits(graphics, minutes, x - digitSpacing[colorIdx] * 6, y, 2, colorIdx, 1);
    }

    public static void drawTimeAt(GraphicsContext graphics, int value, int x, int y) {
        drawTimeSlash(graphics, value, x, y, 0, 1);
    }

    /**
     * Scrolls a strip of repeating options by speed per call, wrapped to one spacing. It draws
     * enough copies to span the screen plus two, alternating options 62 and 63 each frame.
     */
    private static void drawScrollBand(GraphicsContext graphics, int y, int speed, int spacing) {
        MenuScreen.drawHighlightLeft(graphics, 0, y);
        scrollX += speed;
        scrollX %= spacing;
        int startX;
        for (startX = 0; startX - scrollX > 0; startX -= spacing) {}
        int count = (Constants.screenWidth + spacing - 1) / spacing + 2;
        for (int i = 0; i < count; i++) {
            MenuScreen.drawOption(graphics, 62 + Config.frameCount() % 2, startX + i * spacing - scrollX, y);
        }
    }

    /**
     * The result band starts off the right edge, 60 pixels below the screen middle.
     */
    public static void initResultScreen() {
        bandX = Constants.screenWidth;
        bandY = (Constants.screenHeight >> 1) + 60;
    }

    private static void drawBand(GraphicsContext graphics, int spacing) {
        MenuScreen.drawHighlight(graphics, 0, bandX - 80, bandY);
        MenuScreen.drawHighlight(graphics, 0, bandX - 80 + Constants.screenWidth, bandY);
        int count = (Constants.screenWidth + spacing - 1) / spacing + 2;
        for (int i = 0; i < count; i++) {
            int x = bandX + i * spacing;
            MenuScreen.drawOption(graphics, 62 + Config.frameCount() % 2, x, bandY);
        }
    }

    private static boolean isNewRecord() {
        if (time < Config.getBestTime()) {
            return true;
        }
        return false;
    }

    /**
     * Slides the band left by bandStep (20) per call, landing on 0 even if a step goes past it.
     * Then it moves the band up by 20 per call until it sits 40 above the middle, returning true
     * from then on. With a 240-wide screen that is 12 calls left, then 5 up.
     */
    private static boolean scrollBandIn() {
        if (bandX <= 0) {
            bandX = 0;
        } else {
            bandX -= bandStep;
        }
        if (bandX == 0) {
            if (bandY <= (Constants.screenHeight >> 1) - 40) {
                bandY = (Constants.screenHeight >> 1) - 40;
                return true;
            }
            bandY -= bandStep;
            return false;
        }
        return false;
    }

    /**
     * Sets the clip's left edge, starting width and target width for the value reveal; revealDone
     * grows it.
     */
    public static void setReveal(int x, int top, int width, int target, int speed) {
        revealX = x;
        revealWidth = width;
        revealTarget = target;
    }

    /**
     * Grows the reveal width by revealStep (5) per call, and snaps to the target once it is
     * reached or passed.
     */
    private static boolean revealDone() {
        if (revealWidth < revealTarget) {
            revealWidth += revealStep;
            return false;
        }
        revealWidth = revealTarget;
        return true;
    }

    private static void applyRevealClip(GraphicsContext graphics) {
        Draw.setClip(graphics, revealX, 0, revealWidth, Constants.screenHeight);
    }

    /**
     * Time bonus from elapsed milliseconds: under 50 s gives 50000, under 60 s 10000, under 90 s
     * 5000, and so on down to 500 under 6 minutes, then 0. Example: 95000 gives 4000. Ring bonus
     * is 100 per ring.
     */
    public static void updateBonusTable() {
        if (time < 50000) {
            timeBonus = 50000;
        } else if (time >= 50000 && time < 60000) {
            timeBonus = 10000;
        } else if (time >= 60000 && time < 90000) {
            timeBonus = 5000;
        } else if (time >= 90000 && time < 120000) {
            timeBonus = 4000;
        } else if (time >= 120000 && time < 180000) {
            timeBonus = 3000;
        } else if (time >= 180000 && time < 240000) {
            timeBonus = 2000;
        } else if (time >= 240000 && time < 300000) {
            timeBonus = 1000;
        } else if (time >= 300000 && time < 360000) {
            timeBonus = 500;
        } else {
            timeBonus = 0;
        }
        ringBonus = ringCount * 100;
    }

    /**
     * Mode 0: the band slides in, then the bonus values are revealed through a growing clip, and
     * the total is fixed during the reveal. Once revealed, score counts up toward the total while
     * both bonuses count down to 0 by Draw.approach, and resultDone is set when score reaches the
     * total. Mode 1: the time is revealed instead, and a time below the saved best shows the
     * record option and saves it.
     */
    public static void drawResultScreen(GraphicsContext graphics) {
        switch (StageObject.gameMode) {
            case 0:
                boolean revealed = false;
                if (!scrollBandIn()) {
                    drawBand(graphics, panelWidth);
                } else {
                    drawScrollBand(graphics, (Constants.screenHeight >> 1) - 40, 10, panelWidth);
                    revealed = revealDone();
                    if (!revealed) {
                        MenuScreen.drawOption(graphics, 64, (Constants.screenWidth >> 1) - 24, Constants.screenHeight >> 1);
                        MenuScreen.drawOption(graphics, 65, (Constants.screenWidth >> 1) - 24, (Constants.screenHeight >> 1) + Drawable.lineHeight);
                        applyRevealClip(graphics);
                        drawNumber(graphics, timeBonus, (Constants.screenWidth >> 1) + valueOffset, Constants.screenHeight >> 1, 2, 0);
                        drawNumber(graphics, ringBonus, (Constants.screenWidth >> 1) + valueOffset, (Constants.screenHeight >> 1) + Drawable.lineHeight, 2, 0);
                        Draw.setClip(graphics, 0, 0, Constants.screenWidth, Constants.screenHeight);
                        resultTotal = timeBonus + ringBonus + score;
                    }
                }
                if (revealed) {
                    MenuScreen.drawOption(graphics, 64, (Constants.screenWidth >> 1) - 24, Constants.screenHeight >> 1);
                    MenuScreen.drawOption(graphics, 65, (Constants.screenWidth >> 1) - 24, (Constants.screenHeight >> 1) + Drawable.lineHeight);
                    if (StageObject.gameMode == 1) {
                        bonusScore = Draw.approach(bonusScore, resultTotal, 1, 5);
                    } else {
                        score = Draw.approach(score, resultTotal, 1, 5);
                    }
                    timeBonus = Draw.approach(timeBonus, 0, 1, 5);
                    ringBonus = Draw.approach(ringBonus, 0, 1, 5);
                    drawNumber(graphics, timeBonus, (Constants.screenWidth >> 1) + valueOffset, Constants.screenHeight >> 1, 2, 0);
                    drawNumber(graphics, ringBonus, (Constants.screenWidth >> 1) + valueOffset, (Constants.screenHeight >> 1) + Drawable.lineHeight, 2, 0);
                    if (score == resultTotal) {
                        resultDone = true;
                        return;
                    }
                }
                break;
            case 1:
                if (!scrollBandIn()) {
                    drawBand(graphics, panelWidth);
                    return;
                }
                drawScrollBand(graphics, (Constants.screenHeight >> 1) - 40, 10, panelWidth);
                MenuScreen.drawOption(graphics, 66, (Constants.screenWidth >> 1) - 64, Constants.screenHeight >> 1);
                if (revealDone()) {
                    resultDone = true;
                }
                applyRevealClip(graphics);
                drawTimeColon(graphics, time, (Constants.screenWidth >> 1) + 72, Constants.screenHeight >> 1, 2, 2);
                Draw.setClip(graphics, 0, 0, Constants.screenWidth, Constants.screenHeight);
                if (isNewRecord() && resultDone) {
                    newRecord = true;
                }
                if (newRecord) {
                    MenuScreen.drawOption(graphics, 77, Constants.screenWidth >> 1, (Constants.screenHeight >> 1) + Drawable.lineHeight + 10);
                    Config.saveBestTime(time);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Selection and scroll back to the first row.
     */
    public static void resetMenu() {
        menuIndex = 0;
        menuScroll = 0;
    }

    /**
     * Draws the menu panel and title. It keeps menuIndex inside the four visible rows, e.g. index
     * 5 with scroll 0 moves scroll to 2. It then draws a highlight bar and cursor on the selected
     * row, the rows themselves, and the scroll arrows (95/96) at the top when the list is longer
     * than four.
     */
    public static void drawMenuList(GraphicsContext graphics) {
        activeMenu = menuItemsNormal;
        MenuScreen.drawBar(graphics, (Constants.screenWidth >> 1) + menuOffsetX, (Constants.screenHeight >> 1) + menuOffsetY, menuWidth, menuHeight);
        MenuScreen.drawOption(graphics, 80, Constants.screenWidth >> 1, (Constants.screenHeight >> 1) + menuOffsetY + (Drawable.lineHeight >> 1) + 10);
        if (StageObject.gameMode == 0) {
            menuItems = activeMenu;
        } else {
            menuItems = menuItemsAlt;
        }
        // four rows are visible at a time
        if (menuItems.length > 4) {
            if (menuScroll > menuIndex) {
                menuScroll = menuIndex;
            } else if (menuScroll + 4 - 1 < menuIndex) {
                menuScroll = menuIndex - 4 + 1;
            }
        } else {
            menuScroll = 0;
        }
        graphics.setColor(16773039);
        Draw.fillRect(graphics, (Constants.screenWidth >> 1) + menuOffsetX, (Constants.screenHeight >> 1) + menuOffsetY + 10 + (Drawable.lineHeight >> 1) + Drawable.lineHeight + Drawable.lineHeight * (menuIndex - menuScroll) - (Drawable.lineHeight >> 1),
                menuWidth, Drawable.lineHeight);
        MenuScreen.drawOption(graphics, 113, (Constants.screenWidth >> 1) - ((MenuScreen.measureText(menuItems[menuIndex]) >> 1) + 20) - 0,
                (Constants.screenHeight >> 1) + menuOffsetY + 10 + (Drawable.lineHeight >> 1) + Drawable.lineHeight + Drawable.lineHeight * (menuIndex - menuScroll));
        for (int i = menuScroll; i < menuScroll + 4; i++) {
            MenuScreen.drawOption(graphics, menuItems[i], Constants.screenWidth >> 1, (Constants.screenHeight >> 1) + menuOffsetY + 10 + (Drawable.lineHeight >> 1) + Drawable.lineHeight + Drawable.lineHeight * (i - menuScroll));
        }
        if (menuItems.length > 4) {
            if (menuScroll == 0) {
                MenuScreen.drawOption(graphics, 96, Constants.screenWidth >> 1, (Constants.screenHeight >> 1) - menuOffsetY + (Drawable.lineHeight >> 1));
            } else if (menuScroll == menuItems.length - 4) {
                MenuScreen.drawOption(graphics, 95, Constants.screenWidth >> 1, (Constants.screenHeight >> 1) - menuOffsetY + (Drawable.lineHeight >> 1));
            } else {
                MenuScreen.drawOption(graphics, 95, (Constants.screenWidth >> 1) - 23, (Constants.screenHeight >> 1) - menuOffsetY + (Drawable.lineHeight >> 1));
                MenuScreen.drawOption(graphics, 96, (Constants.screenWidth >> 1) + 22, (Constants.screenHeight >> 1) - menuOffsetY + (Drawable.lineHeight >> 1));
            }
        }
        MenuScreen.drawSoftKeys(graphics, true, true);
    }

    /**
     * Drops the per-instance animation players.
     */
    public final void releaseSprites() {
        this.sonicAnim = null;
        this.effectAnim = null;
    }

    /**
     * Clears the cached shield and invincibility animations so the next constructor builds them
     * again.
     */
    public static void clearSpriteCaches() {
        barrierAnim = null;
        greenBarrierAnim = null;
        mutekiAnim = null;
        mutekiEffectAnim = null;
    }

    public static boolean hasInvincibility() {
        if (invincibleTimer > 0) {
            return true;
        }
        return false;
    }

    public static boolean hasGreenShield() {
        if (shieldType == 2) {
            return true;
        }
        return false;
    }

    public static boolean hasSpeedShoes() {
        if (speedTimer > 0) {
            return true;
        }
        return false;
    }

    /**
     * Surface angle in degrees, 0 on flat floor; every airborne path resets it to 0.
     */
    private int angle = 0;
    public boolean facingRight = true;
    public boolean ignoreBounce = false;
    /**
     * 0 ground, 1 air, 2 standing on a platform object; applyMovement also moves state 3 like air.
     */
    public byte state;
    private AnimPlayer sonicAnim;
    private AnimPlayer effectAnim;
    /**
     * Two sprite frames per animation id: column 0 for straight surfaces and column 1 for diagonal
     * bands, chosen by getFrameIndex.
     */
    private static final int[][] animFrames;
    private static final boolean[] animFlips;
    private static final int[][] animFrameMap;
    private static final boolean[] animFlipMap;
    private static final boolean[] effectFlips;
    /**
     * Spin dash charge, set to 12 on a charge and counted down once per dash frame; any charge
     * left at release gives the faster dash.
     */
    private int dashChargeTimer = 0;
    /**
     * Movement tuning in units per frame (64 per pixel), copied into the cur* fields each frame
     * and doubled while speedTimer runs.
     */
    public static int accel;
    public static int runAccel;
    public static int topSpeed;
    public static int decel;
    public static int friction;
    public static int slopeFactor;
    public static int rollFactor;
    public static int jumpVelocity;
    public static int jumpCap;
    public static int dashSpeed;
    public static int dashSpeedMax;
    public static int hurtSpeedX;
    public static int hurtSpeedY;
    public static int pushSpeed;
    public static int airDragDiv;
    private int curAccel = SonicPlayer.accel;
    private int curRunAccel = SonicPlayer.runAccel;
    private int curDecel = SonicPlayer.decel;
    private int curFriction = SonicPlayer.friction;
    private int curTopSpeed = SonicPlayer.topSpeed;
    public int animId;
    private int prevAnim;
    /**
     * -1 none, 0 jump effect, 1 and 2 spin dash effects; drawn from effectAnim.
     */
    private int effectId = -1;
    private int boxX;
    private int boxY;
    /**
     * Set by movers and object replies to end the current movement loop; collideAt clears it
     * before each object check.
     */
    public boolean stopMoving;
    private boolean spinDashing = false;
    private int hurtTimer = 0;
    public boolean hurtNoControl = false;
    private boolean dirReleased;
    private int spinLeftTimer;
    private int spinRightTimer;
    private boolean visible = true;
    public boolean attached = false;
    public boolean attachReady = false;
    public StageObject attachTarget = null;
    /**
     * Extra boxes offered to object collision, rebuilt by every collideAt.
     */
    public Vector sprites = new Vector();
    private Bounds barrierBox = new Bounds();
    public Bounds greenBarrierBox = new Bounds();
    private static AnimPlayer barrierAnim;
    private static AnimPlayer greenBarrierAnim;
    private static Animation mutekiAnim;
    private static AnimPlayer mutekiEffectAnim;
    private static AnimPlayer oneUpAnim;
    private static int oneUpOffset;
    private boolean respawnPending;
    private int respawnX;
    private int rollStage;
    private int rollTimer;
    public int userValue;
    public boolean hitLeftWall;
    public boolean hitRightWall;
    /**
     * Upper bounds of the angle bands used by getFrameIndex and getDirectionIndex.
     */
    private static final int[] angleBands;
    private static final int[] bandFlips;
    /**
     * Largest camera pan from looking, a quarter of the view height in pixels.
     */
    private static final int lookLimit;
    private int lookOffset;
    private int lookDir;
    private int lookDelay;
    private boolean moveHorizontal;
    /**
     * Displacement still to be spent this frame, in units; movers consume it and may re-aim it
     * along a new slope.
     */
    public int deltaX;
    public int deltaY;
    private int stepDX;
    private int stepDY;
    /**
     * Ground speed at the start of moveOnGround, reused as scratch for the re-aimed leftover along
     * each pass.
     */
    private int prevGroundSpeed;
    /**
     * Working foot position for moveOnGround, copied into posX/posY after each pass.
     */
    private int moveStartX;
    private int moveStartY;
    /**
     * Foot offset from the centre (-384, 0 or 384) chosen by the landing and ledge probes.
     */
    public int sideOffset;
    public boolean slipping;
    private int slipTimer;
    private int slipAngle;
    /**
     * Scratch tile probes shared by all instances; each call that reads one loads it first.
     */
    private static TileProbe primaryProbe;
    private static TileProbe sideProbe;
    private static TileProbe groundProbe;
    /**
     * Object currently stood on in state 2; onEvent sets it and moveAttached clears it when the
     * body leaves.
     */
    public StageObject platform;
    private boolean onPlatform;
    private boolean blockedByPlatform;
    private static TileProbe centerProbe;
    private static TileProbe neighborProbe;
    private boolean holdingJump;
    private boolean spinJump;
    private int jumpHoldTimer;
    public Bounds solidBox;
    private boolean animLocked;
    private boolean launching;
    private int spinCooldown;
    /**
     * Frames left during which direction input is ignored after a slow slide on a steep surface.
     */
    public int idleCooldown;
    private Track track;
    public boolean onTrack;
    public boolean trackEnding;
    public boolean scripted;
    private byte scriptPhase;
    private int scriptTargetX;
    private int scriptTargetY;
    private int scriptSpeedX;
    private int scriptSpeedY;
    private boolean launchFromTrack;
    /**
     * Cap used by bounceOff for the upward speed after a bounce.
     */
    public static final int maxFallSpeed;
    public boolean dead;
    private boolean deathHandled;
    private boolean inputLocked;
    private boolean springActive;
    public boolean turnPending;
    private boolean spawning;
    public boolean autoRun;
    public int autoRunDelay;
    public boolean forcedWalk;
    private static final int[] bonusValues;
    /**
     * Five delayed item slots: [0] item id or -1 when free, [1] frames until applied.
     */
    private static int[][] effectSlots;
    private boolean speedBoost;
    private boolean speedBoostArmed;
    private boolean canDieOnCeiling;
    public static int lives;
    private static int ringCount;
    private static int invincibleTimer;
    private static int speedTimer;
    private static int shieldType;
    private static Image ringImage;
    private static Image sonicImage;
    public static int score;
    public static int bonusScore;
    /**
     * Elapsed stage time in milliseconds, as drawClock and updateBonusTable read it.
     */
    public static int time;
    private static boolean timerStopped;
    /**
     * Score and lives at stage start, for restoreScore.
     */
    private static int savedScore;
    private static int savedLives;
    public static int hudOffset;
    public static final int scoreX;
    private static final int[] digitWidths;
    private static final int[] digitSpacing;
    private static int scrollX;
    private static int bandX;
    private static int bandY;
    /**
     * Pixels per call for the band slide in scrollBandIn.
     */
    private static int bandStep;
    private static int revealX;
    private static int revealWidth;
    private static int revealTarget;
    private static int revealStep;
    private static int timeBonus;
    private static int ringBonus;
    private static int resultTotal;
    /**
     * Set once the result count-up or time reveal has finished.
     */
    public static boolean resultDone;
    public static boolean newRecord;
    private static final int titleTextWidth;
    private static final int panelWidth;
    private static final int valueOffset;
    public static int menuIndex;
    public static int menuRowsVisible;
    public static int menuScroll;
    public static int menuWidth;
    public static final int menuHeight;
    public static final int menuOffsetX;
    public static final int menuOffsetY;
    /**
     * Option ids passed to MenuScreen.drawOption for each menu row.
     */
    private static final int[] menuItemsNormal;
    private static final int[] menuItemsExtra;
    private static int[] activeMenu;
    private static final int[] menuItemsAlt;
    private static int[] menuItems;

    static {
        // Indexed by animId throughout the class.
        animFrames = new int[][]{{0, 0}, {1, 4}, {2, 5}, {3, 6}, {7, 7}, {11, 11}, {24, 24}, {25, 25}, {2, 2}, {12, 12},
                {13, 13}, {28, 29}, {14, 14}, {38, 38}, {22, 22}, {26, 26}, {27, 27}, {31, 31}, {15, 15}, {16, 16},
                {17, 17}, {41, 41}, {35, 35}, {49, 49}, {50, 50}, {34, 34}, {48, 48}, {39, 39}, {40, 40}, {37, 37},
                {14, 14}, {33, 33}, {44, 44}, {45, 45}, {46, 46}, {3, 3}, {3, 3}, {47, 47}, {8, 8}, {9, 9}, {10, 10},
                {30, 30}, {20, 20}, {21, 21}};
        animFlips = new boolean[]{true, true, true, true, true, false, true, false, true, false, true, true, true, false, true,
                false, true, true, true, false, true, true, false, false, true, false, false, false, true, true, false,
                false, true, true, true, false, true, false, false, true, false, false, true, true};
        animFrameMap = animFrames;
        animFlipMap = animFlips;
        effectFlips = new boolean[]{false, true, true};
        // With accel 44, top speed 1280 (20 pixels per frame) is reached from rest on flat ground
        // in 30 frames: 29 steps reach 1276 and the clamp sets 1280.
        accel = 44;
        runAccel = accel << 1;
        topSpeed = 1280;
        decel = 388;
        friction = 92;
        slopeFactor = 102;
        rollFactor = 224;
        // One frame of gravity more than 1200, so after the gravity added in the same frame the
        // upward speed is 1200 on flat ground.
        jumpVelocity = -1200 - StageObject.gravity;
        jumpCap = -StageObject.gravity - StageObject.gravity;
        dashSpeed = 1438;
        dashSpeedMax = 2056;
        hurtSpeedX = 384;
        hurtSpeedY = -992;
        pushSpeed = 480;
        airDragDiv = 16;
        oneUpOffset = 0;
        angleBands = new int[]{44, 75, 105, 136, 224, 255, 285, 316, 360};
        bandFlips = new int[]{0, 5, 3, 6};
        lookLimit = Camera.viewHeight >> 2;
        primaryProbe = new TileProbe();
        sideProbe = new TileProbe();
        groundProbe = new TileProbe();
        centerProbe = new TileProbe();
        neighborProbe = new TileProbe();
        maxFallSpeed = 774 + StageObject.gravity;
        // Random ring bonus pool for item 5; 5 fills four of the nine entries.
        bonusValues = new int[]{1, 5, 5, 5, 5, 10, 20, 30, 40};
        effectSlots = new int[5][2];
        lives = 2;
        timerStopped = false;
        hudOffset = 0;
        // Right edge of the score number, shifted by Draw.scale(0).
        scoreX = 81 - Draw.scale(0);
        digitWidths = new int[]{Constants.digitWidth, Constants.digitWidth, Constants.digitWidth, Constants.digitWidth, Constants.digitWidth};
        digitSpacing = digitWidths;
        bandStep = 20;
        revealStep = 5;
        timeBonus = 49700;
        ringBonus = 12700;
        // Width of a sample text in font 0, scaled, plus 20 of padding; the result band is at
        // least 182 wide.
        titleTextWidth = Draw.scale(GraphicsContext.stringWidth(0, "\u0417\u0430\u0432\u0435\u0440\u0448\u0435\u043d 1")) + 20;
        panelWidth = titleTextWidth > 182 ? titleTextWidth : 182;
        // Bonus values end 7 digit widths right of centre when 8 widths would exceed 60, otherwise
        // 60 right of centre.
        valueOffset = 8 * digitSpacing[0] > 60 ? 7 * digitSpacing[0] : 60;
        menuRowsVisible = 5;
        // At most 7 menu characters wide and at most the screen width minus 20. Screens other than
        // 320 wide use at least half the screen, then 4 is added: 10-wide characters on a 240
        // screen give 70, then 120, then 124.
        menuWidth = Constants.menuCharWidth * 7 > Constants.screenWidth - 20 ? Constants.screenWidth - 20 : Constants.menuCharWidth * 7;
        menuWidth = Constants.screenWidth == 320 ? menuWidth : Math.max(menuWidth, Constants.screenWidth >> 1);
        menuWidth += 4;
        // Room for five rows plus 20 of padding.
        menuHeight = 5 * Drawable.lineHeight + 20;
        menuOffsetX = -menuWidth >> 1;
        menuOffsetY = -menuHeight >> 1;
        menuItemsNormal = new int[]{12, 81, 5, 6};
        menuItemsExtra = new int[]{12, 81, 52, 5, 6};
        menuItemsAlt = new int[]{12, 82, 11, 81, 5, 6};
    }
}
