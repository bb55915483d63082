/*
 * Shows a splash image sized for the device's density, then hands off to the Home screen. The
 * constructor picks an asset folder from game.density, loads the background and logos, and scales
 * the background to cover the whole screen while keeping its aspect ratio. The background is
 * centred, so any overflow is cut evenly from both sides. render draws both images on white and
 * counts elapsed time. After three seconds, or on a touch, it switches to Home and disposes
 * itself, which frees the textures and starts the game-network login through game.analytics.
 */
package com.brabevex.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.brabevex.game.CircleGameConfig;
import com.brabevex.game.Main;

public class SplashScreen implements Screen {
    OrthographicCamera camera;
    float scale;
    private float delay = 0;
    float waitTime = 3.0f;
    Main game;
    CircleGameConfig config;
    Texture backgroundImage;
    private int worldWidth, worldHeight, backgroundHeight, backgroundWidth;
    Texture logos;
    int backgroundX, backgroundY;
    private int logosWidth;
    private int logosHeight;

    public SplashScreen(Main game, CircleGameConfig config) {
        this.game = game;
        this.config = config;
        String densityPath = "";
        switch (game.density){
            case MDPI:
                densityPath = "mdpi";
                logosWidth = 80;
                logosHeight = 232;
                // The background sizes set in each case are replaced below by the computed cover
                // size.
                backgroundWidth = 300;
                backgroundHeight = 480;
                break;
            case HDPI:
                densityPath = "hdpi";
                logosWidth = 174;
                logosHeight = 463;
                backgroundWidth = 600;
                backgroundHeight = 960;
                break;
            case XHDPI:
                densityPath = "xhdpi";
                logosWidth = 261;
                logosHeight = 695;
                backgroundWidth = 900;
                backgroundHeight = 1440;
                break;
            case XXHDPI:
                densityPath = "xxhdpi";
                logosWidth = 348;
                logosHeight = 926;
                backgroundWidth = 1200;
                backgroundHeight = 1920;
                break;
        }

        backgroundImage = new Texture(Gdx.files.internal("graphics/" + densityPath + "/splash/background.png"));
        worldWidth = Gdx.graphics.getWidth();
        worldHeight = Gdx.graphics.getHeight();
        float backgroundImageWidth = backgroundImage.getWidth();
        float backgroundImageHeight = backgroundImage.getHeight();

        float backgroundImageRatio = backgroundImageWidth / backgroundImageHeight;
        float worldRatio = (float) worldWidth / worldHeight;

        // An image that is relatively wider is fitted to the screen height and cropped at the
        // sides; otherwise it is fitted to the width. A 600x960 image (ratio 0.625) on a 1080x1920
        // screen (ratio 0.5625) becomes 1200x1920.
        if (backgroundImageRatio > worldRatio) {
            backgroundHeight = worldHeight;
            backgroundWidth = MathUtils.ceil(worldHeight * backgroundImageWidth / backgroundImageHeight);
        } else {
            backgroundWidth = worldWidth;
            backgroundHeight = MathUtils.ceil(worldWidth * backgroundImageHeight / backgroundImageWidth);
        }
        logos = new Texture(Gdx.files.internal("graphics/" + densityPath + "/splash/logos.png"));

        // Overflow makes the offset negative: (1080 - 1200) / 2 = -60.
        backgroundX = MathUtils.ceil((worldWidth - backgroundWidth) / 2);
        backgroundY = MathUtils.ceil((worldHeight - backgroundHeight) / 2);
    }

    @Override
    public void show() {
        camera = new OrthographicCamera();
        // Camera units are screen pixels with y up, matching the Gdx.graphics sizes; render needs
        // this camera, and Game.setScreen calls show before rendering.
        camera.setToOrtho(false, worldWidth, worldHeight);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        game.batch.setProjectionMatrix(camera.combined);
        game.batch.begin();
        game.batch.draw(backgroundImage, backgroundX, backgroundY,  backgroundWidth, backgroundHeight);
        // Draws the logos at their native texture size, centred on screen.
        game.batch.draw(logos, MathUtils.ceil((worldWidth - logos.getWidth()) / 2), MathUtils.ceil((worldHeight - logos.getHeight()) / 2), logos.getWidth(), logos.getHeight());
        game.batch.end();
        camera.update();
        // Time accumulates after drawing and is compared against waitTime of three seconds.
        delay += Gdx.graphics.getDeltaTime();
        if(delay > waitTime || Gdx.input.justTouched()){
            game.setScreen(new Home(game, config));
            // Disposing right after setScreen frees the textures as soon as Home takes over.
            this.dispose();
        }
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        backgroundImage.dispose();
        logos.dispose();
        // The login is started as part of disposal, so it runs once render ends the splash.
        game.analytics.loginGameNetwork();
    }
}
