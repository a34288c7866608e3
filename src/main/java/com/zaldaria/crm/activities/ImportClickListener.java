/*
 * Starts the contact import: it shows a progress message, converts the selected contacts to JSON,
 * sends them through uploadContacts, and closes the import menu.
 */
package com.zaldaria.crm.activities;

import android.view.View;

import com.zaldaria.crm.R;

class ImportClickListener implements View.OnClickListener
{   
	final ImportContactActivity activity;

    ImportClickListener(final ImportContactActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v)
    {
        activity.showProgress(R.string.improt_contacts_ing);
        activity.uploadContacts(activity.toImportJson(activity.selectedContacts));
        activity.importMenu.dismiss();
    }

}
