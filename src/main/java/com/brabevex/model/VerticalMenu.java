/*
 * Lays out level buttons as a vertical chain of ball textures joined by line textures, scrolls the
 * chain through one shared vertical offset, and draws only the rows near the widget's centre. Each
 * button keeps the layout y set in the constructor. currentY is pushed into every button as an
 * offset on each draw, so dragging (moveY), tweened swipes (swipeY) and setUnlockedLevel all
 * scroll by changing that one value. Texture choice depends on the unlocked level and on a light
 * toggle that shifts both texture indexes. A locked level can be shaken by a short tween, during
 * which it is drawn as a lock sprite. setTween must be called before any swipe or shake, since
 * both start on that manager.
 */
package com.brabevex.model;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Elastic;
import aurelienribon.tweenengine.equations.Linear;
import aurelienribon.tweenengine.equations.Quad;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.brabevex.animation.MenuLevelAccessor;
import com.brabevex.animation.PositionAccessor;

public class VerticalMenu implements FadeableInterface {
    /**
     * Total stacked height of all rows, buttons.size times verticalPadding; swipeY uses it for the
     * lower scroll bound.
     */
    private float menuHeight;
    /**
     * Base indexes into balls and lines; switchLight moves them between 0 and the lit texture set.
     */
    private int ballsOffset = 0, linesOffset = 0;
    /**
     * currentY is the scroll offset added to every button's layout y; midPoint is the widget's
     * vertical centre.
     */
    private float currentY, offsetY, midPoint;
    /**
     * The x the shaken button had before its shake; draw anchors the lock's connecting line here,
     * so the line stays still while the button moves.
     */
    private int startPoint;
    private TweenManager tweenManager;
    private Array<Button> buttons;
    private Array<Texture> lines, balls;
    private float alpha = 0;
    private final int maxLevel = 100;
    private float widgetHeight;
    private int textureRadius, lineTextureHeight, lineTextureWidth, verticalPadding;
    private boolean isLightOn = false, isAnimating = false;
    /**
     * lockedLevel is the 1-based level being shaken, or -1 when none.
     */
    private int unlockedLevel = 1, lockedLevel = -1;
    private Array<Texture> lockedSprites;
    private int lockTextureWidth;
    GlyphLayout fontBaseGlyphLayout = new GlyphLayout();

    public VerticalMenu(
            Array<Button> buttons,
            Array<Texture> lines,
            Array<Texture> balls,
            int[] position,
            int[] sizes,
            int textureRadius,
            int lineTextureWidth,
            int lineTextureHeight,
            int lockTextureWidth,
            Array<Texture> lockedSprites) {

        this.textureRadius = textureRadius;
        this.lineTextureHeight = lineTextureHeight;
        this.lineTextureWidth = lineTextureWidth;
        // One row's pitch is a ball plus the line below it: radius 40 and line height 20 give 60.
        this.verticalPadding = this.textureRadius + lineTextureHeight;

        this.lockedSprites = lockedSprites;
        this.lockTextureWidth = lockTextureWidth;

        this.lines = lines;
        this.balls = balls;
        this.buttons = buttons;

        widgetHeight = sizes[1];
        midPoint = position[1] + widgetHeight / 2;
        offsetY = midPoint;
        currentY = offsetY;

        float y = 0;
        for (int i = 0; i < buttons.size; i++) {
            Button b = buttons.get(i);
            // Centres each ball horizontally in the widget and stacks rows upward from y 0,
            // shifted down by half the radius; with radius 40 and pitch 60, row 3 sits at y 160.
            b.setBounds(MathUtils.ceil(position[0] + sizes[0] / 2 - textureRadius / 2.0f), MathUtils.ceil(y - textureRadius / 2.0f), textureRadius, textureRadius);
            b.setOffset(0, (int) currentY);
            y += verticalPadding;
        }
        menuHeight = y;
    }

    public void draw(SpriteBatch batch, BitmapFont font) {
        // Must be called between batch.begin() and end(); the fade alpha is applied as the batch
        // tint.
        if (!batch.isDrawing())
            throw new GdxRuntimeException("Call the SpriteBatch begin() method first");
        batch.setColor(1, 1, 1, alpha);
        int ballCursor, lineCursor;
        int ballOffsetCopy = ballsOffset, linesOffsetCopy = linesOffset;
        for (int i = 0, level = 1; i < buttons.size; i++, level++) {
            Button b = buttons.get(i);
            // Refreshes the button's offset so later hit tests match what is drawn.
            b.setOffset(0, (int) currentY);
            // Skips rows whose screen y is more than widgetHeight/1.5 from the centre, a band
            // wider than the widget, so rows entering at the edges are still drawn.
            if (currentY + b.getPosition()[1] < midPoint - widgetHeight / 1.5 || midPoint + widgetHeight / 1.5 < currentY + b.getPosition()[1])
                continue;

            if (level <= unlockedLevel) {
                // Unlocked levels pick one texture per group of ten by integer division of i + 1:
                // i 8 gives index 0, i 9 gives 1, and i 19 gives 2.
                ballCursor = ballsOffset + MathUtils.floor((i + 1) / 10);
                lineCursor = linesOffset + MathUtils.floor((i + 1) / 10);
                // When the group index reaches 10 (from i 99), it falls back to i / 10, so i 99
                // uses index 9.
                if (ballCursor == ballsOffset + 10) {
                    ballCursor = ballsOffset + MathUtils.floor(i / 10);
                    lineCursor = linesOffset + MathUtils.floor(i / 10);
                }
            } else {
                // Levels past the unlocked one share index 10.
                ballCursor = ballOffsetCopy + 10;
                lineCursor = linesOffsetCopy + 10;
            }

            // The row at index maxLevel gets its own textures, chosen by whether every level is
            // unlocked.
            if (i == maxLevel) {
                if (unlockedLevel == maxLevel) {
                    ballCursor = ballOffsetCopy + 12;
                    lineCursor = linesOffsetCopy + 9;
                } else {
                    ballCursor = ballOffsetCopy + 11;
                    lineCursor = linesOffsetCopy + 10;
                }
            }

            if (lockedLevel != i + 1) {
                // For every row but the first, a line is drawn just below the ball and centred on
                // it, joining it to the previous row.
                batch.draw(balls.get(ballCursor), MathUtils.round(b.getPosition()[0]), MathUtils.round(currentY + b.getPosition()[1]), MathUtils.round(b.getSizes()[0]), MathUtils.round(b.getSizes()[1]));
                if (i > 0)
                    batch.draw(lines.get(lineCursor), MathUtils.round(b.getPosition()[0] + b.getSizes()[0] / 2 - lineTextureWidth / 2),
                            MathUtils.round(currentY + b.getPosition()[1] - lineTextureHeight), lineTextureWidth, lineTextureHeight);
            } else {
                // The lock sprite is centred on the button's current x, which moves during the
                // shake; index 1 is the lit variant.
                batch.draw((isLightOn) ? lockedSprites.get(1) : lockedSprites.get(0),
                        MathUtils.round(b.getPosition()[0] + (b.getSizes()[0] - lockTextureWidth) / 2),
                        MathUtils.round(currentY + b.getPosition()[1]),
                        lockTextureWidth,
                        MathUtils.round(b.getSizes()[1]));
                if (i > 0)
                    batch.draw(lines.get(lineCursor), MathUtils.round(startPoint + b.getSizes()[0] / 2 - lineTextureWidth / 2),
                            MathUtils.round(currentY + b.getPosition()[1] - lineTextureHeight), lineTextureWidth, lineTextureHeight);
            }

            if (i != maxLevel) {
                fontBaseGlyphLayout.setText(font, String.valueOf(i + 1));
                // Centres the number in the ball; BitmapFont draws from the text's top, so y adds
                // half of the ball height plus the text height.
                font.draw(batch, String.valueOf(i + 1), MathUtils.round(b.getPosition()[0] + b.getSizes()[0] / 2 - fontBaseGlyphLayout.width / 2),
                        MathUtils.round(currentY + b.getPosition()[1] + ((b.getSizes()[1] + fontBaseGlyphLayout.height) / 2)));
            }
        }
        // Restores an opaque tint so later draws on the shared batch are not faded.
        batch.setColor(1, 1, 1, 1);
    }

    public void moveY(float toY) {
        // toY is a drag distance, not a position: currentY 500 and toY 30 give 470.
        this.setOffsetY(currentY - toY);
    }

    public void swipeY(float y) {
        y = currentY - y;
        // Eases to currentY minus y over one second. If that target passes either scroll bound,
        // the target becomes the bound and the ease becomes Elastic.OUT, giving a bounce.
        Tween tween = Tween.to(this, MenuLevelAccessor.POSITION_Y, 1).target(y).ease(Quad.OUT);
        if (y > midPoint - textureRadius / 2) {
            tween.target(midPoint - textureRadius / 2).ease(Elastic.OUT);
        }
        if (y < midPoint - menuHeight + textureRadius / 2) {
            tween.target(midPoint - menuHeight + textureRadius / 2).ease(Elastic.OUT);
        }
        // Starts on tweenManager, which setTween must have set.
        Timeline.createSequence().beginSequence().push(tween).end().start(tweenManager);
    }

    public void setTween(TweenManager tweenManager) {
        this.tweenManager = tweenManager;
    }

    public float getOffsetY() {
        return currentY;
    }

    public void setOffsetY(float offsetY) {
        this.currentY = offsetY;
    }

    public void stop() {
        // Cancels tweens whose target is this menu, such as a running swipe; the shake timeline
        // targets a Button and keeps running.
        tweenManager.killTarget(this);
    }

    public Button getTouchedButton(int x, int y) {
        // Returns the first button that reports the click, but only when y lies within the
        // widget's vertical bounds; otherwise null.
        if (isValidClick(y))
            for (Button button : buttons)
                if (button.isClicked(x, y))
                    return button;
        return null;
    }

    @Override
    public float getAlpha() {
        return alpha;
    }

    @Override
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setUnlockedLevel(int level) {
        unlockedLevel = level;
        // Centres the given level's ball on midPoint: level 5 with radius 40 and line height 20
        // gives midPoint - 240, so row 4 (layout y 220) spans midPoint - 20 to midPoint + 20.
        currentY = midPoint - (level - 1) * textureRadius - (level - 1) * lineTextureHeight;
    }

    public void switchLight(){
        if(!isLightOn){
            // Lit textures follow the unlit ones: 11 lines and 13 balls. draw reaches offset + 10
            // for lines and offset + 12 for balls, so with the light on the arrays need 22 lines
            // and 26 balls.
            linesOffset = 11;
            ballsOffset = 13;
        }else {
            linesOffset = 0;
            ballsOffset = 0;
        }
        isLightOn = !isLightOn;
    }

    private boolean isValidClick(float y) {
        System.out.println(midPoint + widgetHeight / 2 + " > " + y + " > " + (midPoint - widgetHeight / 2));
        // Accepts y within midPoint ± widgetHeight/2, bounds included.
        return !(y > midPoint + widgetHeight / 2) && !(midPoint - widgetHeight / 2 > y);
    }

    public void lockedLevel(int level) {
        // Calls made during a shake are ignored.
        if (!isAnimating) {
            isAnimating = true;
            lockedLevel = level;
            Button b = buttons.get(level - 1);
            startPoint = b.getX();
            // The shake reaches a fifth of the button width: a 40 px button moves ±8.
            int rightPoint = b.getX() + b.getSizes()[0] / 5;
            int leftPoint = b.getX() - b.getSizes()[0] / 5;

            int repetition = 2;
            float animationTime = 0.0625f;

            // Registering again on each call replaces the accessor for Button.
            Tween.registerAccessor(Button.class, new PositionAccessor());

            // Moves right in half the time, across to the left in the full time, then back in half
            // the time, 0.0625 s per cycle; repeat(2, 0) replays the cycle with no pause.
            Timeline.createSequence()
                    .push(Tween.to(b, PositionAccessor.POSITION_X, animationTime / 2).target(rightPoint).ease(Linear.INOUT))
                    .push(Tween.to(b, PositionAccessor.POSITION_X, animationTime).target(leftPoint).ease(Linear.INOUT))
                    .push(Tween.to(b, PositionAccessor.POSITION_X, animationTime / 2).target(startPoint).ease(Linear.INOUT))
                    .repeat(repetition, 0)
                    .setCallback(new TweenCallback() {

                        @Override
                        public void onEvent(int type, BaseTween<?> source) {
                            // On completion the row is drawn as a ball again and a new shake is
                            // allowed.
                            if (type == TweenCallback.COMPLETE) {
                                lockedLevel = -1;
                                isAnimating = false;
                            }

                        }
                    })
                    .start(tweenManager);
        }
    }
}
