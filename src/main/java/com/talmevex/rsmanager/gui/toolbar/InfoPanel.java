/*
 * Builds a singleton header panel: an icon on the left, a bold title and a description beside it,
 * and a grid of titled value fields that callers add. Added components are recorded in fieldMap
 * under fieldLock, so updateField can change a value later and clear can remove all fields at
 * once. The icon, title and description labels are not in the map, so they survive clear.
 */
package com.talmevex.rsmanager.gui.toolbar;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;

import com.talmevex.rsmanager.localization.TranslationKeys;

public class InfoPanel extends JLabel {

	private static final long             serialVersionUID = 7179149678037088209L;

	/**
	 * Created when the class loads, so init runs once then and every getInstance caller shares
	 * this panel.
	 */
	private static final InfoPanel        instance         = new InfoPanel();
	protected Color                       valueColor;

	protected Color                       titleColor;

	private JLabel                        iconLabel;
	private HashMap<String, JComponent>   fieldMap;
	private final Object                  fieldLock        = new Object();
	protected JLabel                      titleLabel;
	protected JLabel                      descriptionLabel;
	protected JPanel                      fieldPanel;

	protected InfoPanel() {
		this.init();

	}

	/**
	 * In the field panel, column 0 holds the icon over all rows and column 1 holds the title (row
	 * 0) and description (row 1). Only the icon lookup throws IOException, and when it does the
	 * default title is skipped too.
	 */
	protected void init() {
		try {
			this.setLayout(new MigLayout("ins 0,wrap 1", "[grow,fill]", "[grow,fill]"));

			this.add(this.fieldPanel = new JPanel(new MigLayout("ins 0", "[]5[]15[]", "[][]")));

			this.fieldPanel.setBorder(BorderFactory.createEmptyBorder(6, 2, 6, 2));
			this.fieldMap = new HashMap<String, JComponent>();
			this.setBackground(Color.WHITE);
			this.setOpaque(true);
			// Color.darker scales each channel by 0.7, so from white the value color goes 255,
			// 178, 124, 86, 60, 42, a dark grey, while the title color stops at 124.
			this.valueColor = this.getBackground().darker().darker().darker().darker().darker();
			this.titleColor = this.getBackground().darker().darker();
			this.iconLabel = new JLabel();
			this.titleLabel = new JLabel();
			this.titleLabel.setFont(this.titleLabel.getFont().deriveFont(Font.BOLD));
			this.descriptionLabel = new JLabel();
			final JPanel iconContainer = new JPanel();
			iconContainer.add(this.iconLabel);
			this.fieldPanel.add(iconContainer, "spany,cell 0 0,gapleft 1,pushy,growy");
			this.iconLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			iconContainer.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, this.getBackground().darker()));

			this.fieldPanel.add(this.titleLabel, "cell 1 0,gapleft 10,spanx 1");
			this.fieldPanel.add(this.descriptionLabel, "cell 1 1,gapleft 10,spanx 1,aligny top,spany,growy,pushy");

			this.setHeaderIcon(ImageProvider.getImageIcon("appicon", 32, 32, true));
			this.setTitle(TranslationKeys.INFOPANEL_TALMEVEX_MANAGER.translate());
		} catch (final IOException e) {
			Log.exception(e);
		}
	}

	public void setDescription(String text) {
		this.descriptionLabel.setText(text);
	}

	public void setTitle(String text) {
		this.titleLabel.setText(text);
	}

	/**
	 * Only JLabels are updated; an unknown key or a non-label component changes nothing.
	 */
	protected void updateField(String key, Object value) {
		synchronized (this.fieldLock) {
			final JComponent component = this.fieldMap.get(key);
			if ((component != null) && (component instanceof JLabel)) {
				((JLabel) component).setText(value.toString());
			}
		}
	}

	public void addField(String title, String value, int x, int y) {
		final JLabel myValue = new JLabel(value);

		myValue.setForeground(this.valueColor);
		this.addLabeledComponent(title, myValue, x, y);

	}

	protected void addComponent(JComponent myComponent, int x, int y) {
		// Field x maps to column 2x+2 (x=0 gives 2, x=1 gives 4), right of the title column; the
		// map key is getName(), so name the component before adding it.
		x = 2 * x;
		x += 2;

		myComponent.setForeground(this.valueColor);

		this.fieldPanel.add(myComponent, "gapleft 20,cell " + x + " " + y + ",spanx 2,shrinkx");
		synchronized (this.fieldLock) {
			this.fieldMap.put(myComponent.getName(), myComponent);
		}
	}

	protected void addLabeledComponent(String title, JComponent myComponent, int x, int y) {
		// Each field takes two columns: for title "Size", x=1, y=0 the label "Size:" goes to cell
		// 4 0 and the value to cell 5 0, keyed "Size:" and "Size", so updateField("Size", v)
		// changes the value.
		x = 2 * x;
		x += 2;
		final JLabel myTitle = new JLabel(title != null && title.length() > 0 ? title + ":" : "");
		myTitle.setForeground(this.titleColor);

		myComponent.setForeground(this.valueColor);

		this.fieldPanel.add(myTitle, "gapleft 20,shrinkx,alignx right,cell " + x + " " + y);
		this.fieldPanel.add(myComponent, "cell " + (x + 1) + " " + y);

		synchronized (this.fieldLock) {
			this.fieldMap.put(myTitle.getText(), myTitle);
			this.fieldMap.put(title, myComponent);
		}
	}

	protected JComponent findComponent(String key) {

		return this.fieldMap.get(key);
	}

	public void setHeaderIcon(ImageIcon ii) {
		this.iconLabel.setIcon(ii);
	}

	public static InfoPanel getInstance() {
		return InfoPanel.instance;
	}

	public void clear() {

		this.setDescription("");
		this.setTitle("");
		synchronized (this.fieldLock) {
			final Iterator<Map.Entry<String, JComponent>> it = this.fieldMap.entrySet().iterator();
			while (it.hasNext()) {
				final Map.Entry<String, JComponent> next = it.next();
				it.remove();
				this.fieldPanel.remove(next.getValue());
			}
		}

	}

}
