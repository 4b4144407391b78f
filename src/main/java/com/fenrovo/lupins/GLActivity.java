/*
 * Starts the flower activity with FinalEngine as its engine and keeps a typed reference to it once
 * the renderer exists.
 */
package com.fenrovo.lupins;

import android.os.Bundle;

import com.fenrovo.flowers.FlowerActivity;

public class GLActivity extends FlowerActivity {
	
	public FinalEngine engine;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the base setup sees them.
		engineClass = FinalEngine.class;
		fullVersionURL = "market://details?id=com.fenrovo.lupinsfull";
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initRenderer() {
		super.initRenderer();
		// Throws ClassCastException if renderer.engine is not a FinalEngine.
		engine = (FinalEngine)renderer.engine;
	}
}
