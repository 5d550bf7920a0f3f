package com.belreRex.parents;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_Activity;

/**
 * Base of the screens with input forms (login, registration, wallet, withdrawal and others). It
 * carries the popup and handler fields of E_caer_Hg_Activity. It sets no content in onCreate,
 * because subclasses call requestWindowFeature after super.onCreate.
 */
public class Ecare_HG_EditView extends E_caer_Hg_Activity {

}
