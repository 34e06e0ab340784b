/*
 * Main tabbed container, shared as one eagerly created instance, that hosts TabPage modules,
 * remembers the selected module across runs and paints a clickable help corner plus a fading,
 * animated logo. Selection changes reach stateChanged, which stores the module's class name under
 * "selectedModule" and moves activate/deactivate to the new module, and are also re-sent through
 * eventSender. ApiEventSender events with ID 0 and 1 call startAnimation and stopAnimation, which
 * swap Swing timers that change alpha and repaint the logo area; paintComponent reads alpha and
 * frameIndex to draw it. Modules should be added through addModule so their tab gets the
 * BlinkPanel header that setTabHeaderActive and stateChanged cast to.
 */
package com.talmevex.rsmanager.gui;

import com.talmevex.events.ApiEvent;
import com.talmevex.events.ApiEventListener;
import com.talmevex.events.ApiEventSender;
import com.talmevex.rsmanager.gui.toolbar.TabPage;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.appwork.storage.JSonStorage;
import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.event.BasicEvent;
import org.appwork.utils.event.BasicEventSender;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.EDTHelper;

public class MainTabbedPane extends JTabbedPane implements ChangeListener {
    /**
     * Singleton
     */
    public static final MainTabbedPane instance = new MainTabbedPane();

    /**
     * @return the instance of MainTabbedPane
     */
    public static MainTabbedPane getInstance() {
        return MainTabbedPane.instance;
    }

    private static final long serialVersionUID = 2162190467216720716L;

    /**
     * Opacity of the logo, changed only by the timers: raised from 0.1 to 0.9, pulsed between 0.3
     * and 0.9, and faded to 0.
     */
    private float alpha = 0.1f;
    private int frameIndex = 0;
    /**
     * When true, a non-forced selectModuleByClass only makes the matching tab blink instead of
     * switching to it.
     */
    private boolean alwaysSelect;
    /**
     * Per-class flag with the same effect as alwaysSelect, looked up by the exact class passed to
     * selectModuleByClass, not by the tab component's class.
     */
    private final HashMap<Class<?>, Boolean> selectOnStart = new HashMap<Class<?>, Boolean>();
    private final BasicEventSender<Object> eventSender;
    /**
     * Count of startAnimation calls not yet balanced by stopAnimation; the fade-out starts only
     * when it drops to 0 or below.
     */
    private int activeCount = 0;
    /**
     * The only timer allowed to animate; a timer whose tick finds a different value here stops
     * itself, which is how replaced timers end.
     */
    private Timer animationTimer;
    private Image cornerImage;
    private Image cornerImageHover;
    /**
     * Time of the last logo frame change, limiting changes to one per 100 ms.
     */
    private long lastFrameTime = 0;
    private Image logoImage;
    /**
     * Twelve frames running logo_1 up to logo_7 and back down to logo_2, so cycling with modulo
     * gives a back-and-forth loop.
     */
    private Image[] logoFrames;
    /**
     * True while the pointer is over the corner image; picks the image drawn and whether a click
     * opens the menu.
     */
    private boolean cornerHovered;
    /**
     * Module last given activate, so it can be deactivated when another tab is selected.
     */
    private TabPage currentModule;

    private MainTabbedPane() {
        try {
            this.logoImage = ImageProvider.getBufferedImage("logo_1", true);
            this.logoFrames =
                            new Image[] { logoImage, ImageProvider.getBufferedImage("logo_2", true), ImageProvider.getBufferedImage("logo_3", true), ImageProvider.getBufferedImage("logo_4", true), ImageProvider.getBufferedImage("logo_5", true), ImageProvider.getBufferedImage("logo_6", true), ImageProvider.getBufferedImage("logo_7", true),
                                            ImageProvider.getBufferedImage("logo_6", true), ImageProvider.getBufferedImage("logo_5", true), ImageProvider.getBufferedImage("logo_4", true), ImageProvider.getBufferedImage("logo_3", true), ImageProvider.getBufferedImage("logo_2", true) };

            this.cornerImage = ImageProvider.getBufferedImage("helpCorner", true);
            this.cornerImageHover = ImageProvider.getBufferedImage("helpCornerd", true);
        } catch (IOException ex) {
            // Loading errors are logged and not rethrown, so construction still completes.
            Log.exception(ex);
        }
        super.setTabLayoutPolicy(JTabbedPane.WRAP_TAB_LAYOUT);
        this.setMinimumSize(new Dimension(1, 1));
        this.setOpaque(false);
        this.eventSender = new BasicEventSender<Object>();
        this.addMouseMotionListener(new MouseMotionListener() {

            public void mouseDragged(MouseEvent e) {
            }

            public void mouseMoved(MouseEvent e) {

                // The hover area is the top-right rectangle the size of cornerImage, matching
                // where paintComponent draws it.
                if ((e.getPoint().x > getSize().getWidth() - cornerImage.getWidth(null)) && e.getPoint().y <= cornerImage.getHeight(null)) {
                    boolean old = cornerHovered;
                    cornerHovered = true;
                    // Repaints only on entering or leaving, and only the corner rectangle, rather
                    // than on every move.
                    if (!old) {
                        repaint((int) (getSize().getWidth() - cornerImage.getWidth(null)), 0, cornerImage.getWidth(null), cornerImage.getHeight(null));
                    }
                } else {
                    boolean old = cornerHovered;
                    cornerHovered = false;
                    if (old) {
                        repaint((int) (getSize().getWidth() - cornerImage.getWidth(null)), 0, cornerImage.getWidth(null), cornerImage.getHeight(null));
                    }
                }

            }
        });
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (cornerHovered) {
                    showMenu();
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Leaving the component clears the hover state even if no move event outside the
                // corner arrived first.
                boolean old = cornerHovered;
                cornerHovered = false;
                if (old) {
                    repaint((int) (getSize().getWidth() - cornerImage.getWidth(null)), 0, cornerImage.getWidth(null), cornerImage.getHeight(null));
                }

            }
        });
        this.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                // Re-sent to eventSender listeners as a BasicEvent of type 0 that carries the
                // original ChangeEvent.
                eventSender.fireEvent(new BasicEvent<Object>(e.getSource(), 0, null, e));
            }
        });
        ApiEventSender.getInstance().addListener(new ApiEventListener() {
            public synchronized void onEvent(ApiEvent event) {
                switch (event.getEventID()) {
                case 0:
                    startAnimation();
                    break;
                case 1:
                    stopAnimation();
                    break;
                default:
                    break;
                }
            }
        });
        // The pane also listens to itself, so stateChanged below runs on every selection change.
        addChangeListener(this);
    }

    public void addModule(TabPage module) throws IOException {
        this.addTab("tab", module);
        for (int i = 0; i < this.getTabCount(); i++) {
            if (this.getComponentAt(i) == module) {
                // Finds the new tab by identity and gives it a BlinkPanel header, which
                // setTabHeaderActive and stateChanged cast to.
                this.setTabComponentAt(i, new BlinkPanel(module));
                break;
            }
        }
    }

    @Override
    public void addTab(String title, Component component) {
        // The stored choice is read first because super.addTab can fire a selection change whose
        // stateChanged overwrites "selectedModule"; writing it back and then forcing selection
        // lets the remembered module win once its tab exists.
        String pre = (String) JSonStorage.getStorage("MainPanel").get("selectedModule", "com.talmevex.rsmanager.modules.accountdialogs.AccountModulePanel");
        super.addTab(title, component);
        JSonStorage.getStorage("MainPanel").put("selectedModule", pre);

        try {
            if (pre != null) {

                this.selectModuleByClass((Class<? extends TabPage>) Class.forName(pre), true);

            }
        } catch (Throwable e1) {

        }
    }

    public synchronized void startAnimation() {
        // Each start is counted, so overlapping starts need as many stops before the logo fades
        // out.
        this.activeCount++;
        // Any running timer, including a fade-out, is stopped and replaced, so alpha continues
        // from its current value.
        if (animationTimer != null) {
            animationTimer.stop();
            animationTimer = null;
        }

        // Fade-in: from 0.1, +0.05 per 75 ms tick reaches 0.9 after 16 ticks, about 1.2 s; this
        // timer then stops and installs the pulse timer.
        animationTimer = new Timer(75, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                synchronized (MainTabbedPane.this) {
                Timer timer = animationTimer;
                if (timer != e.getSource()) {
                    ((Timer) e.getSource()).stop();
                    return;
                }
                alpha += 0.05f;
                if (alpha >= 0.9) {
                    alpha = 0.9f;
                    if (timer != null) {
                        timer.stop();
                    }
                    animationTimer = new Timer(75, new ActionListener() {
                        // ascending is true while alpha falls: 0.9 down to 0.3 in steps of 0.1,
                        // then back up, about 12 ticks or 0.9 s per pulse; clamping at both ends
                        // absorbs float rounding.
                        private boolean ascending = true;
                        private final float step = 0.1f;

                        public void actionPerformed(ActionEvent e) {
                            Timer timer = animationTimer;
                            if (timer != e.getSource()) {
                                ((Timer) e.getSource()).stop();
                                return;
                            }
                            if (ascending) {
                                alpha -= step;
                            } else {
                                alpha += step;
                            }
                            if (alpha <= 0.3) {
                                ascending = false;
                                alpha = 0.3f;

                            }
                            if (alpha >= 0.9) {
                                ascending = true;
                                alpha = 0.9f;

                            }

                            // Repaints only the logo rectangle, at x = width − logo width − 35 and
                            // y = 3, as paintComponent draws it.
                            repaint(getSize().width - logoImage.getWidth(null) - 35, 3, logoImage.getWidth(null), logoImage.getHeight(null));
                        }
                    });
                    try {
                        animationTimer.setRepeats(true);
                        animationTimer.setInitialDelay(0);
                        animationTimer.start();
                    } catch (NullPointerException e2) {
                        Log.exception(e2);
                    }
                }
                }

                repaint(getSize().width - logoImage.getWidth(null) - 35, 3, logoImage.getWidth(null), logoImage.getHeight(null));
            }
        });
        animationTimer.setRepeats(true);
        animationTimer.setInitialDelay(0);
        animationTimer.start();

    }

    public synchronized void stopAnimation() {
        // Only the stop that balances the last start begins the fade-out; earlier stops just lower
        // the count.
        this.activeCount--;
        if (this.activeCount > 0) {
            return;
        }

        // The old timer is not stopped here; it stops itself on its next tick. Fade-out: −0.02 per
        // 75 ms takes 45 ticks from 0.9, about 3.4 s, after which animationTimer is cleared to
        // null.
        animationTimer = new Timer(75, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                synchronized (MainTabbedPane.this) {
                if (animationTimer != e.getSource()) {
                    ((Timer) e.getSource()).stop();
                    return;
                }
                alpha -= 0.02f;
                if (alpha <= 0) {
                    alpha = 0.0f;
                    if (animationTimer != null) {
                        animationTimer.stop();
                    }
                    animationTimer = null;
                }
                }

                repaint(getSize().width - logoImage.getWidth(null) - 35, 3, logoImage.getWidth(null), logoImage.getHeight(null));
            }
        });
        animationTimer.setRepeats(true);
        animationTimer.setInitialDelay(0);
        animationTimer.start();
    }

    public BasicEventSender<Object> getEventSender() {
        return eventSender;
    }

    protected void showMenu() {
        new EDTHelper<Object>() {

            @Override
            public Object edtRun() {

                JPopupMenu popup = new JPopupMenu() {

                    private static final long serialVersionUID = 3800427651413736463L;

                    @Override
                    public void show(Component invoker, int x, int y) {
                        super.show(invoker, x, y);

                    }
                };
                // Uses the shared static actions from MenuActions, the same objects TrayPopup
                // uses.
                popup.add(MenuActions.clearAction);
                popup.addSeparator();
                popup.add(MenuActions.openFaqAction);
                popup.add(MenuActions.contactAction);
                popup.add(MenuActions.reportErrorAction);
                popup.addSeparator();
                popup.add(MenuActions.aboutAction);
                // x puts the popup's right edge about 5 px past the pane's right edge, below the
                // help corner.
                popup.show(MainTabbedPane.this, (int) (getSize().getWidth() - popup.getPreferredSize().getWidth() + 5), -1);

                return null;
            }
        }.start();
    }

    @Override
    protected void paintComponent(Graphics g) {

        super.paintComponent(g);
        // The corner is drawn at cornerImage's size even when the hover image is shown.
        g.drawImage(cornerHovered ? cornerImageHover : cornerImage, getSize().width - cornerImage.getWidth(null), 0, cornerImage.getWidth(null), cornerImage.getHeight(null), null);
        // The composite is saved and restored so the alpha applies only to the logo.
        Composite comp = ((Graphics2D) g).getComposite();
        ((Graphics2D) g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        // A frame advances only during a paint more than 100 ms after the last change; with the
        // timers repainting every 75 ms that is every second tick, about 150 ms per frame, and
        // never while nothing repaints.
        if (System.currentTimeMillis() - lastFrameTime > 100) {
            frameIndex = (frameIndex + 1) % logoFrames.length;
            lastFrameTime = System.currentTimeMillis();
        }
        g.drawImage(logoFrames[frameIndex], getSize().width - logoFrames[frameIndex].getWidth(null) - 35, 3, logoFrames[frameIndex].getWidth(null), logoFrames[frameIndex].getHeight(null), null);
        ((Graphics2D) g).setComposite(comp);

    }

    @Override
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {

        boolean ret = super.processKeyBinding(ks, e, condition, pressed);
        return ret;
    }

    /**
     * Matches by identity; a null or unknown module, or an already selected tab, changes nothing
     * and fires no change event.
     */
    public void selectModule(TabPage module) {
        if (module == null) {
            return;
        }
        for (int i = 0; i < this.getTabCount(); i++) {
            if (this.getComponentAt(i) == module) {
                if (this.getSelectedIndex() == i) {
                    return;
                }
                this.setSelectedIndex(i);
                return;
            }
        }

    }

    /**
     * @param alwaysSelect the alwaysSelect to set
     */
    public void setAlwaysSelect(boolean alwaysSelect) {
        this.alwaysSelect = alwaysSelect;
    }

    public void setSelectOnStart(Class<? extends TabPage> clazz, boolean start) {
        selectOnStart.put(clazz, start);
    }

    /**
     * Takes the first tab whose component is an instance of moduleClass, subclasses included;
     * force always selects it, otherwise alwaysSelect or a true selectOnStart entry makes it blink
     * instead.
     */
    public void selectModuleByClass(Class<? extends TabPage> moduleClass, boolean force) {
        for (int i = 0; i < this.getTabCount(); i++) {
            Component comp = this.getComponentAt(i);
            if (moduleClass.isAssignableFrom(comp.getClass())) {
                if (!force && (alwaysSelect || (selectOnStart.get(moduleClass) != null && selectOnStart.get(moduleClass).booleanValue()))) {
                    this.setTabHeaderActive(i, true);
                } else {
                    this.setSelectedComponent(comp);
                }

                return;
            }
        }

    }

    public void setTabHeaderActive(int index, boolean enabled) {
        BlinkPanel th = (BlinkPanel) this.getTabComponentAt(index);
        // Tabs added through addTab alone have no header component, so null is skipped.
        if (th != null) {
            th.setBlinking(enabled);
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {

        TabPage gui = (TabPage) this.getSelectedComponent();
        String moduleName = gui.getClass().getName();
        // The class name is stored on every change, even when reselecting the same module; the
        // early return below only avoids a repeated activate.
        JSonStorage.getStorage("MainPanel").put("selectedModule", moduleName);
        BlinkPanel tabHeader = (BlinkPanel) this.getTabComponentAt(this.getSelectedIndex());

        if (tabHeader != null) {
            // Selecting a tab stops its blinking, clearing the hint set by setTabHeaderActive.
            tabHeader.setBlinking(false);

        }
        if (currentModule == gui) {
            return;
        }

        if (currentModule != null) {
            currentModule.deactivate();
        }
        currentModule = gui;
        gui.activate();
    }

}
