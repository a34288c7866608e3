/*
 * Adds one contact to the device address book on a background thread. It builds a
 * ContentProviderOperation batch of one raw contact insert and three data rows (name, phone,
 * email), applies the whole batch through the contacts authority, and posts an
 * ExportResultRunnable back to the host activity with a success or error message.
 */
package com.zaldaria.crm.fragments;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.net.Uri;

import com.zaldaria.crm.R;

import java.util.ArrayList;

/**
 * 导出联系人到Android通讯录
 * */
class ExportContactsTask implements Runnable {
    final ClientDetailFragment detailFragment;
    private final String contactName;
    private final String phone;
    private final String email;

    ExportContactsTask(ClientDetailFragment fragment, String name, String phone, String email) {
        detailFragment = fragment;
        this.contactName = name;
        this.phone = phone;
        this.email = email;
    }
    @Override
    public void run() {
        Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
        ContentResolver resolver = detailFragment.getActivity().getContentResolver();


        // The raw contact insert sits at index 0. Each data row points to it with
        // withValueBackReference("raw_contact_id", 0), so that insert must stay first in the list.
        ArrayList operations = new ArrayList();
        ContentProviderOperation operation = ContentProviderOperation.newInsert(uri).withValue("account_name", null).build();
        operations.add(operation);//插入raw_contact id为0
        uri = Uri.parse("content://com.android.contacts/data");
        operation = ContentProviderOperation.newInsert(uri).withValueBackReference("raw_contact_id", 0).withValue("mimetype", "vnd.android.cursor.item/name").withValue("data2", contactName).build();
        //vnd.android.cursor.item/name 这个字段系统使用 data2,是联系人 姓名的字段
        operations.add(operation);
        operation = ContentProviderOperation.newInsert(uri).withValueBackReference("raw_contact_id", 0).withValue("mimetype", "vnd.android.cursor.item/phone_v2").withValue("data1", phone).withValue("data2", "2").build();
        //vnd.android.cursor.item/phone_v2,是联系人电话字段
        //data1 电话
        //data2 1 2 3 4 类型
        operations.add(operation);
        operation = ContentProviderOperation.newInsert(uri).withValueBackReference("raw_contact_id", 0).withValue("mimetype", "vnd.android.cursor.item/email_v2").withValue("data1", email).withValue("data2", "2").build();
        operations.add(operation);
        int messageRes = 0;
        try {
            // Every operation is applied in this single call, and any exception it throws turns
            // into the error message.
            resolver.applyBatch("com.android.contacts", operations);
            messageRes = R.string.create_contact_success;
        } catch (Exception e) {
            System.out.println(e);
            messageRes = R.string.create_contact_error;
        } finally {
            // Posted to the UI thread whatever the outcome. messageRes stays 0 only if an Error
            // escapes the catch, in which case no toast is shown.
            detailFragment.activity.runOnUiThread(new ExportResultRunnable(this, messageRes));
        }
    }
}
