package com.fenviro.bearguard.child.message;

import com.fenviro.bearguard.child.message.bean.Contact;
import com.fenviro.bearguard.child.util.TXUtils;

public class ContactUtils {

    /**
     * Prefers the remark when TXUtils.has accepts it; otherwise wraps the nick in the parent
     * label.
     */
    public static String makeContactDisplayName(Contact contact) {
        if (TXUtils.has(contact.remark)) {
            return contact.remark;
        }
        return "家长（" + contact.nick + "）";
    }

}
