// Stand-in for the Cocos2d-x activity base: it makes and shows the GL view.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new Cocos2dxGLSurfaceView(this));
	}
}
