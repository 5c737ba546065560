/*
 * Shares text through the Android share chooser, with an optional screenshot of the game's GL
 * view. Init stores the activity that SendNotification uses. For the "screenshot" tag,
 * SendNotification reads the current frame with glReadPixels, converts it to an RGB_565 bitmap,
 * saves it as a PNG file and attaches it by file URI. Any other tag shares plain text only.
 */
package com.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class ShareInterface {
	private static ShareInterface instance = null;
	
	/**
	 * Set by Init; SendNotification needs it to be non-null.
	 */
	public static Activity activity = null;
	
	public static ShareInterface getInstance() {
    	if (instance == null) {
    		instance = new ShareInterface();
    	}
    	return instance;
    }
	
  /**
   * Writes the bitmap as a PNG, where the quality argument has no effect. A null bitmap writes
   * nothing, and file errors are only printed, so the caller still attaches the path.
   */
  private static void savePic(Bitmap b, String strFileName){   
        if (b != null) {   
            try {   
                 FileOutputStream fos = new FileOutputStream(strFileName);   
                 if (null != fos) {
                      b.compress(Bitmap.CompressFormat.PNG, 90, fos);   
                      fos.flush();   
                      fos.close();   
                 }   
            } catch (FileNotFoundException e) {   
                 e.printStackTrace();   
            } catch (IOException e) {   
                 e.printStackTrace();   
            }   
       }   
  }

	/**
	 * Reads pixels through the renderer's current GL, so it must run where that context is
	 * current; it returns null when there is none. The buffer is sized from the renderer's screen
	 * size: for a 480x320 screen that is 480*320*4 = 614400 bytes.
	 */
	private static Bitmap takeScreenShot(Activity activity) {
		Bitmap screenShotBitmap = null;
		GL10 mGL = Cocos2dxRenderer.getCurrentGL();
		if (mGL == null || (activity == null)) {
			return null;
		}
		
		int w = Cocos2dxActivity.getActivity().mGLSurfaceView.mCocos2dxRenderer.mScreenWidth;
        int h = Cocos2dxActivity.getActivity().mGLSurfaceView.mCocos2dxRenderer.mScreenHeight;
        Log.i("game", "Java takeScreenShot - " + w + " " + h);
		
		ByteBuffer buffer = ByteBuffer.allocateDirect(w * h * 4);
		buffer.order(ByteOrder.nativeOrder());
		mGL.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer); 
		int pixelsBuffer[] = new int[w * h];
		// Each four-byte RGBA pixel becomes one int in native byte order.
		buffer.asIntBuffer().get(pixelsBuffer);
		screenShotBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		// OpenGL rows start at the bottom, so the rows are copied in reverse order
		screenShotBitmap.setPixels(pixelsBuffer, w * (h - 1), -w, 0, 0, w, h);
		short sBuffer[] = new short[w * h];    
		ShortBuffer sb = ShortBuffer.wrap(sBuffer);   
		screenShotBitmap.copyPixelsToBuffer(sb);   
		//Making created bitmap (from OpenGL points) compatible with Android bitmap
		for (int i = 0; i < sBuffer.length; ++i) {    
			short v = sBuffer[i];   
			// Swaps the 5-bit fields at the two ends of each 16-bit pixel and keeps the 6-bit
			// middle field. For example, 0x001F becomes 0xF800 and 0xF800 becomes 0x001F.
			sBuffer[i] = (short) (((v & 0x1f) << 11) | (v & 0x7e0) | ((v & 0xf800) >> 11));   
		}
		((Buffer) sb).rewind();
		screenShotBitmap.copyPixelsFromBuffer(sb);
		return  screenShotBitmap;
	}
	
	public void Init(Activity _activity) {
		activity = _activity;
	}
	
	/**
	 * _file works only as a tag: "screenshot" shares a newly captured PNG along with the text, and
	 * any other value shares just the text.
	 */
	public void SendNotification(String _text, String _file, String _ident) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND); 
		if(_file.equals("screenshot")) {
			Bitmap screenshot = takeScreenShot(activity);
			String fName = "sdcard/screenshot.png";
			savePic(screenshot, fName); 
			Uri uri = Uri.parse("file:///sdcard/screenshot.png");
			shareIntent.setType("image/png");
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.putExtra(Intent.EXTRA_TEXT, _text);
		} else {
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, _text);
		}
		
		try {
			// A missing share target or any other start failure is logged instead of thrown.
			activity.startActivity(Intent.createChooser(shareIntent, "Share with"));
		} catch (Exception e) {
			Log.e("game", "SendNotification - excp: " + e.toString());
		}
   }
}
