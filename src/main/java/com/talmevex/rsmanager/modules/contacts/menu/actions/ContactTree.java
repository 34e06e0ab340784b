/*
 * A single shared tree of chat contacts, reached through refreshSelection, keeps its selection in
 * step with ChatManager's chat partner in both directions. Selecting a contact row calls
 * setChatPartner, and a NEW_CHATPARTNER event moves the selection onto that contact. Contacts sit
 * either directly under the model as root or one level down under a category. Drag, drop, cut,
 * paste and delete go through ContactTransferHandler and the action classes, while the model
 * handles search text, refresh and contact counting.
 */
package com.talmevex.rsmanager.modules.contacts.menu.actions;

import com.talmevex.rsmanager.gui.toolbar.SelectionTree;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.chat.ChatContact;
import com.talmevex.rsmanager.modules.chat.ChatManager;
import com.talmevex.rsmanager.modules.chat.ChatUpdateEvent;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.TooManyListenersException;

import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.appwork.utils.event.DefaultEventListener;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.EDTRunner;

public class ContactTree extends SelectionTree implements TreeSelectionListener,DefaultEventListener<ChatUpdateEvent<?>>{

	private static final long        serialVersionUID9 = -6217388524682712258L;
	/**
	 * Built eagerly when the class loads, so the constructor's calls to ChatManager.getInstance
	 * run at that point.
	 */
	private static final ContactTree INSTANCE          = new ContactTree();

	public static ContactTree refreshSelection() {

		return INSTANCE;
	}
	
	private ContactTree() {
		super(null);

		this.setShowsRootHandles(false);
		this.setLargeModel(false);
		// A row height that is not positive lets the renderer size each row.
		this.setRowHeight(-1);
		this.setCellRenderer(new  ContactTreeCellRenderer());
		this.setModel(new ContactTreeModel(this));
		this.getSelectionModel().addTreeSelectionListener(this);
		// A click count of 0 stops clicks from expanding or collapsing nodes.
		setToggleClickCount(0);
		ChatContact chatPartner = ChatManager.getInstance().getChatPartner();
		// Selects the current chat partner at start-up. The path is the model as root, then the
		// category if the contact sits under one, then the contact.
		if (chatPartner!=null)setSelectionPath(findContactPath(chatPartner));
		addMouseListener(new ContactTreePopupListener(this));
		setDragEnabled(true);
		ContactTransferHandler ddh = new ContactTransferHandler(this);
		// The same handler object is set as the transfer handler and as a drop-target listener, so
		// it sees drop events as well as imports.
		setTransferHandler(ddh);
		try {
			 getDropTarget().addDropTargetListener(ddh);
		} catch (TooManyListenersException e) {
			Log.exception(e);
		}
		ChatManager.getInstance().getEventSender().addListener(this);
		ToolTipManager.sharedInstance().registerComponent(this);
		
		// The text shown for each row comes from getToolTipText(MouseEvent); this empty value is
		// not displayed as such.
		setToolTipText("");
		
	

	}

	/**
	 * Only two levels are checked: first the root's direct children, then each category's
	 * children. A contact that is deeper, or not in the model at all, yields null.
	 */
	TreePath findContactPath(ChatContact contact) {
	    if (getModel().getIndexOfChild(getModel(),contact)>=0) return new TreePath(new Object[]{getModel(),contact});
	    for (int i=0;i<getModel().getChildCount(getModel());i++){
		Object cat = getModel().getChild(getModel(),i);
		if (getModel().getIndexOfChild(cat,contact)>=0) return new TreePath(new Object[]{getModel(),cat,contact});
	    }
	    return null;
	}

	/**
	 * @return the selected node, or null if nothing is selected or the node is not of the given class
	 */
	
	public Object getSelectedNode(Class<?> clazz) {
		TreePath path = getSelectionPath();
		if (path != null && path.getLastPathComponent() != null) {
		
			Object obj = path.getLastPathComponent();
			// The class must match exactly, so a subclass of clazz also yields null; a null clazz
			// accepts any node.
			if (clazz != null && !obj.getClass().equals(clazz)) return null;
			return obj;
		} else
			return null;

	}
	
	public String getToolTipText(MouseEvent evt) {
	    // -1 means the pointer is not over any row, so no tooltip is shown.
	    if (getRowForLocation(evt.getX(), evt.getY()) == -1) return null;
	    TreePath curPath = getPathForLocation(evt.getX(), evt.getY());
	    if (!(curPath.getLastPathComponent() instanceof ChatContact)) return null;
	    ChatContact contact=(ChatContact)curPath.getLastPathComponent();
	    // Unread messages take priority over the flagged state, and both take priority over the
	    // name. A contact "bob" with full name "Bob Smith" shows bob(Bob Smith), while a blank
	    // full name shows just bob.
	    if (contact.hasUnread())return TranslationKeys.CONTACTSTREE_RENDERER_TOOLTIP_MSG_WAITING.translate();
	    if (contact.getContact().isFlagged())return TranslationKeys.CONTACTSTREE_RENDERER_TOOLTIP_NO_AUTH.translate();
	    return contact.getUsername()+((contact.getFullName()!=null&&contact.getFullName().trim().length()!=0)?"("+contact.getFullName()+")":"");
	    
	    
	}
	
	public void onEvent(final ChatUpdateEvent<?> event) {
	    switch ((ChatUpdateEvent.ChatUpdateType) event.getType()) {
	    case NEW_CHATPARTNER:
		new EDTRunner() {

			protected void runInEDT() {
			    // Clearing the partner clears the selection. A selection already on the new
			    // partner returns early without touching the selection.
			    if (((ChatManager)event.getCaller()).getChatPartner()==null)setSelectionPath(null);
			    else {
				if (getSelectionPath()!=null&&getSelectionPath().getLastPathComponent()==((ChatManager)event.getCaller()).getChatPartner())return;
				//search for Contact PATH
				TreePath newPath=null;
				// Uses the same two-level search as findContactPath; if the partner is in neither
				// level, newPath stays null and the selection is cleared.
				if (getModel().getIndexOfChild(getModel(),((ChatManager)event.getCaller()).getChatPartner())<0){
				    //not root, search cat
				    outer:for (int i=0;i<getModel().getChildCount(getModel());i++){
					Object cat = getModel().getChild(getModel(),i);
					for (int c=0;c<getModel().getChildCount(cat);c++){
					    if (getModel().getChild(cat,c)==((ChatManager)event.getCaller()).getChatPartner()){
						newPath=new TreePath(new Object[]{getModel(),cat,((ChatManager)event.getCaller()).getChatPartner()});
						break outer;
					    }
					}
					
					
				    }
				    
				    
				}else{
				    newPath=new TreePath(new Object[]{getModel(),((ChatManager)event.getCaller()).getChatPartner()});
				}
				setSelectionPath(newPath); 
				
				
				
					
			    }
			};
		};
		break;
		
		default:
		    break;
	    }
	    
	}

	@Override
	public boolean onCopy(KeyEvent evt) {
		return false;
	}

	@Override
	public boolean onCut(KeyEvent evt) {
		// Cut and paste delegate to Swing's shared actions through CutAction and PasteAction; each
		// of these handlers returns false.
		CutAction action = new CutAction(this);
		action.actionPerformed(null);

		return false;
	}

	@Override
	public boolean onDelete(KeyEvent evt) {
		Object obj = getSelectedNode(null);
		if (obj!=null){
		    // Holding Shift during delete is passed to RemoveAction as its second argument.
		    new RemoveAction(obj,evt.isShiftDown()).actionPerformed(null);
		}    
		return false;
	}

	@Override
	public boolean onPaste(KeyEvent evt) {
		PasteAction action = new PasteAction(this);
		action.actionPerformed(null);
		return false;
	}

	
	public void refresh() {
	    ((ContactTreeModel)getModel()).refresh();
		
	}
	
	public int findRowIndex(String text) {
	    return ((ContactTreeModel)getModel()).setSearchText(text);

	}
	public int getContactCount() {
	    return ((ContactTreeModel)getModel()).getContactCount();

	}
	@Override
	public void valueChanged(final TreeSelectionEvent e) {
		TreePath path = this.getSelectionPath();
		if (path != null) {
			System.out.println("value chabnged:"+path);
			Object selected = path.getLastPathComponent();
			if (selected instanceof ChatContact){
			    // Only ChatContact nodes change the chat partner; selecting a category does
			    // nothing here.
			    ChatManager.getInstance().setChatPartner((ChatContact) selected);
			}
			
			
			
		}
		
	}

}
