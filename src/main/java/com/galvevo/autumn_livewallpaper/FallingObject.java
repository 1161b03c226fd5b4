/*
 * Each instance is one leaf sprite that the wallpaper engine creates from a bitmap, resizes
 * through updateDimension, speeds up or slows down through SetSpeed, and calls draw on every
 * frame. draw moves the sprite down by ySpeed and sideways by the engine's current rollAngle,
 * wraps it across the left and right edges, and respawns it above the top through Randomize once
 * it passes the bottom. It then paints a pre-scaled, rotated copy of the bitmap.
 */
package com.galvevo.autumn_livewallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class FallingObject {
	public boolean IsActive;
	float xPos;
	float yPos;
	float xSpeed;
	float ySpeed;
	float rotationSpeed;
	public float globalSpeed;
	public float scale;
	private double mWidth, mHeight;
	Bitmap object;
	Bitmap drawObject;
	Paint paint;
	private Matrix matrix;
	public Wallpaper.WallpaperEngine wallpaperEngine;
		
	public FallingObject(Wallpaper.WallpaperEngine myWallpaperEngine, Bitmap obj) {
		super();
		IsActive = true;
		paint = new Paint();
		xPos = 150;
		yPos = 0;
		xSpeed = 0;
		ySpeed = 1;
		rotationSpeed = 1;
		globalSpeed = 2;		
		mWidth = 400; 
		mHeight = 800; 

		object = obj;		
		matrix = new Matrix();
		// Randomize first places x within the 400 default width; updateDimension then draws x
		// again within the engine's width.
		Randomize();
		updateDimension(myWallpaperEngine.mWidth, myWallpaperEngine.mHeight);	
		wallpaperEngine = myWallpaperEngine;
		paint.setFilterBitmap(true);
	}

	public void Randomize() {
		// scale lies in [0.2, 1.0) and ySpeed grows with it, so larger leaves fall faster: scale 1
		// gives 0.35 to 1.85, and scale 0.2 gives 0.15 to 0.45.
		scale = (float) (Math.random() * 0.8f + 0.2f);

		xPos = (float) (Math.random() * mWidth);
		yPos = -(float) (Math.random() * 300); 
		ySpeed = (float) (Math.random() * 1.5 + 0.25) * scale + 0.1f;

		if (Math.random() < 0.5)
			rotationSpeed =  (float) (Math.random() * 1.0 + 0.25);
		else
			rotationSpeed = -(float) (Math.random() * 1.0 + 0.25);

		drawObject = Bitmap.createScaledBitmap(object, (int) (object.getWidth() * scale), (int) (object.getHeight() * scale), false); 
	}

	public void updateDimension(double Width, double Height) {
		mWidth = Width;
		mHeight = Height;
		xPos = (int) (Math.random() * Width);
	}	
	
	public void SetSpeed(int Speed) {
		// Speed 0 gives 0.75 and Speed 1 gives 1.5.
		globalSpeed = (float) (0.75 * (Speed + 1));
	}
	
	void draw(Canvas c) {
		c.save();

		yPos += ySpeed * globalSpeed;
		
		// sideways drift from the device roll, stronger for larger objects
		float gx = 4.0f * scale * wallpaperEngine.rollAngle / 90.0f;

		xPos += (xSpeed - gx) * globalSpeed;
		
        if (yPos > mHeight)
            Randomize();
        
        // The 30 pixel margin lets a leaf leave the screen completely before it reappears on the
        // opposite side.
        if (xPos > mWidth + 30)
        	xPos = -30;
        
        if (xPos < -30)
        	xPos = (float) (mWidth + 30);
        
		matrix.reset();
		// The angle comes from yPos, so the leaf turns steadily as it falls without keeping a
		// separate angle.
		matrix.preRotate((float) (yPos * rotationSpeed + 0.5) * globalSpeed);
		matrix.postTranslate(xPos, yPos);
		
		c.drawBitmap(drawObject, matrix, paint);		
		c.restore();
	}
}
