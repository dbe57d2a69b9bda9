/*
 * Helpers around the support FragmentManager that show a dialog fragment, swap the fragment in a
 * container and empty the back stack.
 */
package com.privaren.util;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtil {

	public static void ShowDialog(FragmentManager FragManager, DialogFragment Frag, String Tag)
    {
    	FragmentTransaction fragTrans = FragManager.beginTransaction();
    	
        // Any fragment with the same tag is removed in the same transaction, so a second call does
        // not stack two dialogs. show() then adds the dialog and commits.
        Fragment frag = FragManager.findFragmentByTag(Tag);
        if (frag != null)
            fragTrans.remove(frag);
        fragTrans.addToBackStack(null);
        Frag.show(fragTrans, Tag);	
    }

	
    public static void ShowFragment(FragmentManager FragManager, Fragment Frag, int ViewId, boolean AddtoBackStack)
    {
    	FragmentTransaction fragTrans = FragManager.beginTransaction();
    	
    	// replace removes the fragments in ViewId and adds Frag. With AddtoBackStack, back undoes
    	// the swap.
    	fragTrans.replace(ViewId, Frag);
    	
    	if(AddtoBackStack)
    		fragTrans.addToBackStack(null);
    	
    	fragTrans.commit();
    }
	
    
	public static void ClearBackStack(FragmentManager FragManager){
    final int count = FragManager.getBackStackEntryCount();
	// popBackStack only queues the pop, so the count and entries read in this loop stay unchanged.
	// Popping entry 0 inclusive removes it and every entry above it.
	for(int i=0; i<count; i++)
	{
	    int stackID = FragManager.getBackStackEntryAt(i).getId();
	    FragManager.popBackStack(stackID, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	}	
	
}
