/*
 * Supplies the contact tree with a two-level model. The model object itself is the root, category
 * indexes (Integer) are its children, and the ChatContacts in each category are the leaves. When a
 * single category remains, the tree is flattened so its contacts sit directly under the root.
 * reloadContacts rebuilds the grouping on the GUI queue from the chat manager's contacts, applying
 * either the search text or the offline filter. fireStructureChanged then swaps the result into
 * the shared fields on the event dispatch thread, notifies listeners, expands the rows and
 * reselects the chat partner.
 */
package com.talmevex.rsmanager.modules.contacts.menu.actions;

import com.talmevex.rsmanager.gui.GuiQueue;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.chat.ChatConnector;
import com.talmevex.rsmanager.modules.chat.ChatContact;
import com.talmevex.rsmanager.modules.chat.ChatManager;
import com.talmevex.rsmanager.modules.chat.ChatUpdateEvent;
import com.talmevex.rsmanager.modules.chat.ChatUpdateEvent.ChatUpdateType;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.appwork.storage.JSonStorage;
import org.appwork.utils.event.DefaultEventListener;
import org.appwork.utils.event.queue.Queue;
import org.appwork.utils.event.queue.QueueAction;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.EDTHelper;

public class ContactTreeModel implements TreeModel, DefaultEventListener<ChatUpdateEvent<?>> {
    protected EventListenerList          listenerList;
    /**
     * Sorted by category index so categories appear in ascending order; it is written only inside
     * fireStructureChanged on the event thread.
     */
    private final TreeMap<Integer, ArrayList<ChatContact>> contactsByCategory = new TreeMap<Integer, ArrayList<ChatContact>>();
    private final ContactTree            tree;
    /**
     * Null means no search; otherwise contacts are matched by username, and the offline filter is
     * not applied.
     */
    private String                       searchText                           = null;

    private boolean                      filterOffline                        = false;
    private boolean                      hideEmptyCategories                  = false;

    /**
     * Non-null when the tree is flattened; the root's children are then these contacts instead of
     * the category keys.
     */
    private ArrayList<ChatContact> flatContacts = null;
    /**
     * Placeholder text of the search field; searching for it counts as no search.
     */
    private final String unfocusSearchText = TranslationKeys.SIDEBARCONTACTSPANEL_UNFOCUS_SEARCHTEXT.translate();
    /**
     * Count from the last reload, returned by getContactCount.
     */
    private int contactCount = 0;

    public ContactTreeModel(ContactTree contactsTree) {
        tree = contactsTree;
        listenerList = new EventListenerList();
        // Both flags are restored from the same storage and keys the setters write, and default to
        // false.
        filterOffline = (Boolean) JSonStorage.getStorage("RapidContactsContactTree").get("filteroffline", false);
        hideEmptyCategories = (Boolean) JSonStorage.getStorage("RapidContactsContactTree").get("hideemptycat", false);
        // Registered before the first reload so that later chat updates trigger a rebuild.
        ChatManager.getInstance().getEventSender().addListener(this);
        
        reloadContacts();
    }

    
    public void addTreeModelListener(TreeModelListener evt) {
        listenerList.add(TreeModelListener.class, evt);
    }

    /**
     * Rebuilds the category map and returns the number of shown contacts.
     */
    private int reloadContacts() {
        // addWait runs the rebuild on the GUI queue at high priority and hands back the value run
        // returns, which is the number of shown contacts.
        return (Integer) GuiQueue.getInstance().addWait(new QueueAction<Integer, RuntimeException>(Queue.QueuePriority.HIGH) {

            @Override
            protected Integer run() throws RuntimeException {
                int contactsCounter = 0;
                ChatConnector acc = ChatManager.getInstance().getActiveAccount();
                if (acc != null) {
                    boolean forceShowHidden = false;

                    TreeMap<Integer, ArrayList<ChatContact>> tmp = new TreeMap<Integer, ArrayList<ChatContact>>();
                   // Works on a copy of the manager's contact list rather than iterating the
                   // manager's own list.
                   ArrayList<ChatContact> all = (ArrayList<ChatContact>) ChatManager.getInstance().getContacts().clone();
                    String searchTxt = searchText;
                    if(searchTxt!=null){
                        // The search text is embedded in a case-insensitive regular expression
                        // that matches it anywhere in the username. Example: "bo" becomes
                        // (?i).*?bo.*? and matches "Bob". If the text does not compile as a
                        // pattern, the search is dropped and the offline filter applies instead.
                        searchTxt="(?i).*?"+searchTxt+".*?";
                        try{
                            Pattern.compile(searchTxt);
                        }catch(Throwable e){
                            Log.exception(e);
                            searchTxt=null;
                        }
                    }
                    // first create all cats, so that empty ones are shown too
                    if (searchTxt==null && !hideEmptyCategories) {
                        // Indexes 0 to 99 are probed, and each one with a name gets an empty list
                        // up front.
                        for (int index = 0; index < 100; index++) {
                            if (acc.getApi().getCategories()[index] != null) {
                                tmp.put(index, new ArrayList<ChatContact>());
                            }
                        }

                    }
                    ArrayList<ChatContact> lastList=null;
                    // Runs at most twice; the second pass happens only when the first pass showed
                    // no contacts although some exist.
                    do {
                        lastList=null;
                        for (ChatContact contact : all) {
                            if(searchTxt!=null){
                                //search for name
                                if(!contact.getUsername().matches(searchTxt)){
                                    continue;
                                }
                            }else{
                                //filter online/offline
                                if(!contact.isOnline() && filterOffline && !forceShowHidden){
                                    continue;
                                }
                            }
                            // The category index is read from getCategory(). An index whose name is
                            // null is grouped under category 0.
                            Integer cat = contact.getCategory();
                            if (acc.getApi().getCategories()[cat] == null) {
                                cat = 0;
                            }

                            ArrayList<ChatContact> ret = tmp.get(cat);
                            if (ret == null) {
                                ret = new ArrayList<ChatContact>();
                                tmp.put(cat, ret);
                            }
                            // Remembers the list that received the most recent contact; it is used
                            // below to flatten a single-category result.
                            lastList = ret;
                            ret.add(contact);
                            contactsCounter++;

                        }
                        // Example: with filterOffline on and three contacts that are all offline,
                        // the first pass counts 0, so a second pass with forceShowHidden shows all
                        // three. forceShowHidden does not affect search matching, so a search that
                        // finds nothing still finds nothing on the second pass.
                        if(!forceShowHidden && contactsCounter==0 && all.size()>0){
                            //when the filter hides every contact, run again without hiding offline ones
                            forceShowHidden=true;
                            continue;
                        }
                        break;
                    } while (true);
                    // When no contact is shown, the pre-created empty categories are dropped as
                    // well, leaving only the root.
                    if (contactsCounter == 0) {
                        tmp.clear();
                    }
                    // A single category can only remain when at least one contact was added, so
                    // lastList is that category's non-null list: it is unfolded.
                    fireStructureChanged(tmp, tmp.size() == 1 ? lastList : null);
                }else{
                    // Without an active account the tree is emptied.
                    fireStructureChanged(new TreeMap<Integer, ArrayList<ChatContact>>(), null);
                }
                contactCount=contactsCounter;
                return contactsCounter;
            }

        });
       
    }
    
    
    public int getContactCount(){
        return contactCount;
    }

    /**
     * Puts the new categories in place and tells the listeners, both on the event thread that
     * reads the model.
     */
    private void fireStructureChanged(final TreeMap<Integer, ArrayList<ChatContact>> categories, final ArrayList<ChatContact> flat) {
        System.out.println("fire");
        new EDTHelper<Object>() {

            @Override
            public Object edtRun() {
                // The fields are replaced before listeners are told, so their callbacks already
                // see the new structure.
                contactsByCategory.clear();
                contactsByCategory.putAll(categories);
                flatContacts = flat;
                Object listeners[] = listenerList.getListenerList();
                TreeModelEvent e = new TreeModelEvent(this, new TreePath(getRoot()));

                // The listener array holds class and instance in pairs and is walked from the end
                // in the usual Swing order.
                for (int i = listeners.length - 2; i >= 0; i -= 2) {
                    if (listeners[i] == TreeModelListener.class) {
                        ((TreeModelListener) listeners[i + 1]).treeStructureChanged(e);
                    }
                }
                // getRowCount grows as rows expand, so nested category rows added during the loop
                // are reached too and every category ends up open.
                for (int i = 0; i < tree.getRowCount(); i++) {
                    tree.expandRow(i);
                 }
                // The current chat partner is reselected: directly under the root when the tree is
                // flattened, otherwise through the tree's path lookup.
                ChatContact partner = ChatManager.getInstance().getChatPartner();
                if(partner!=null){
                    if(flatContacts!=null){
                     tree.setSelectionPath(new TreePath(new Object[] { getRoot(), partner}));
                    }else{    
                      tree.setSelectionPath(tree.findContactPath(partner));
                    }
                }
                return null;
            }

        }.start();
    }

    /**
     * Root children are the contacts when flattened, otherwise the category keys in ascending
     * order. Below the root, the parent is a category key into the map.
     */
    public Object getChild(Object parent, int index) {
        if (parent == this) {
            if(flatContacts!=null){
                return flatContacts.get(index);
            }
            return contactsByCategory.keySet().toArray()[index];
        }
        return contactsByCategory.get(parent).get(index);
    }

    /**
     * A contact or an unknown key has no list in the map, so it reports zero children.
     */
    public int getChildCount(Object parent) {
        if (parent == this) {
            if(flatContacts!=null){
                return flatContacts.size();
            }
            return contactsByCategory.keySet().size();
        }
        ArrayList<ChatContact> children = contactsByCategory.get(parent);
        if(children==null){            
            return 0;
        }
        return contactsByCategory.get(parent).size();
    }

    /**
     * For the root, a contact child gives -1 unless the tree is flattened; a category is found by
     * its position in the sorted key set.
     */
    public int getIndexOfChild(Object parent, Object child) {
        if (parent == this) {
            if(flatContacts!=null){
                return flatContacts.indexOf(child);
            }
            if(!(child instanceof ChatContact)&&child!=null){
              return new ArrayList<Integer>(contactsByCategory.keySet()).indexOf(child);
            }
            return -1;
        }
        ArrayList<ChatContact> children = contactsByCategory.get(parent);
        if(children==null){
            return -1;
        }
        return children.indexOf(child);
    }

    public Object getRoot() {
        return this;

    }

    public boolean isFilterOffline() {
        return filterOffline;
    }

    public boolean isHideEmptyCategories() {
        return hideEmptyCategories;
    }

    /**
     * Contacts are always leaves. An empty category is also a leaf, and so is the root when
     * nothing is shown.
     */
    public boolean isLeaf(Object node) {
        if(node instanceof ChatContact || getChildCount(node)==0){
            return true;
        }
        return false;
    }

    /**
     * Each of the three update kinds rebuilds the whole tree; other event types are ignored.
     */
    public void onEvent(ChatUpdateEvent<?> event) {
        switch ((ChatUpdateType) event.getType()) {
        case ACTIVE_ACCOUNT_CHANGED:
        case CONTACT_LIST_UPDATE:
        case SINGLE_CONTACT_UPDATED:
        System.out.println("refill");
            reloadContacts();
            break;
        }
    }

    public void refresh() {
        reloadContacts();
    }

    public void removeTreeModelListener(TreeModelListener listener) {
        listenerList.remove(TreeModelListener.class, listener);
    }

    public void setFilterOffline(boolean filterOffline) {
        // An unchanged value returns early, with no storage write and no reload; otherwise the
        // flag is stored and the tree rebuilt.
        if (this.filterOffline == filterOffline) return;
        this.filterOffline = filterOffline;
        JSonStorage.getStorage("RapidContactsContactTree").put("filteroffline", filterOffline);
        reloadContacts();
    }

  
     public void setHideEmptyCategories(boolean hide) {
        // Same early return and store-then-reload sequence as setFilterOffline, for the
        // empty-category flag.
        if (this.hideEmptyCategories == hide) return;
        this.hideEmptyCategories = hide;
        JSonStorage.getStorage("RapidContactsContactTree").put("hideemptycat", hide);
        reloadContacts();
    }

     /**
      * Sets the search filter and reloads the contacts.
      * @return the number of shown contacts
      */
    public int setSearchText(String text) {
        // Null or empty text, or the field's placeholder text compared ignoring case, clears the
        // search.
        if(text==null || text.length()==0||unfocusSearchText.equalsIgnoreCase(text)){
            this.searchText = null;
        }else{
            this.searchText = text;
        }
      return   reloadContacts();
    }

    /**
     * Nodes are not edited through the model, so edits are ignored.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

}
