/*
 * Defines a view that shows nothing: both lifecycle hooks are empty, so it sets no layout.
 */
package mi.music.mobile;

import android.content.Context;

import framework.android.runtime.BaseView;

public class EmptyStateView extends BaseView {
	
	public EmptyStateView(Context ctx){
		super(ctx);
	}
	
	@Override
	public void onInit(){
	}
	
	@Override
	public void onUpdate(){
	}
}
