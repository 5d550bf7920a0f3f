// Stand-in for the Umeng update SDK's dialog button listener; the stand-in agent shows no dialog, so it never calls one.
package com.umeng.update;

public interface UmengDialogButtonListener {

	void onClick(int status);
}
