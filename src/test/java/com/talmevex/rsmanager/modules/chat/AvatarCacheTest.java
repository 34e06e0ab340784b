package com.talmevex.rsmanager.modules.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.Icon;

import org.junit.jupiter.api.Test;

import com.talmevex.contact.Contact2;

public class AvatarCacheTest {

    /** A contact as the contact list gives it (avatar id, no details loaded yet) gets its icon, as the contact tree draws it. */
    @Test
    public void contactIconBeforeDetailsLoad() {
        Icon icon = AvatarCache.getInstance().getIcon(new ChatContact(new Contact2("av1002123456")), 32, 32);
        assertEquals(32, icon.getIconWidth());
    }
}
