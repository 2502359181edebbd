package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.select.RulerWidget;
import app.skin.Skin;
import app.widget.BaseButton;
import app.widget.LabelButton;
import app.widget.ToggleButton;
import app.ui.widgets.IconWidget;
import java.util.Vector;
import watchface.listener.ComponentListener;
import app.core.ActionDispatcher;
import app.core.Component;

public class PagedListView extends Widget implements ComponentListener {
    protected final Vector items = new Vector();
    protected String title;
    protected int itemHeight;
    protected int headerHeight = ActionDispatcher.dp(24);
    protected int sliderX;
    protected int sliderHeight;
    protected int topIndex = 0;
    protected int scrollOffset = 0;
    protected int itemsPerPage = 1;
    protected int pageCount = 0;
    protected int selectedIndex = 0;

    protected String selectedName;
    protected IconWidget topBar;
    protected IconWidget bottomBar;
    public LabelButton leftButton;
    public LabelButton rightButton;
    protected ToggleButton upButton;
    protected ToggleButton downButton;
    protected Paint paint = new Paint();
    protected int sliderFgColor = Skin.getColor("sliderFG");
    protected int sliderBgColor = Skin.getColor("sliderBG");
    protected int itemCount = 0;

    public PagedListView(String id, String title, String selectedName, String label, String rightLabel) {
        this.id = id;
        this.title = title;
        this.selectedName = selectedName;
        setBackgroundColor(Skin.getColor("dialogBG"));
        topBar = new IconWidget("gr1", false);
        bottomBar = new IconWidget("gr1", false);

        leftButton = new LabelButton(label);
        leftButton.setListener(this);

        if (rightLabel != null) {
            rightButton = new LabelButton(rightLabel);
            rightButton.setListener(this);
        }
        upButton = new ToggleButton();
        upButton.loadImages("up");
        upButton.setListener(this);
        upButton.setBackgroundColor(backgroundColor);

        downButton = new ToggleButton();
        downButton.loadImages("down");
        downButton.setListener(this);
        downButton.setBackgroundColor(backgroundColor);

        itemHeight = ActionDispatcher.dp(28);
    }

    public final void selectByName(String name) {
        synchronized (items) {
            int result = 0;
            for (int i = 0; i < items.size(); ++i) {
                BaseButton tp = ((BaseButton) items.elementAt(i));
                if (tp.getId().equals(name)) {
                    selectedIndex = result;
                    setTopIndex(result);
                    if (topIndex >= 2) {
                        setTopIndex(topIndex - 2);
                    }
                    break;
                }

                ++result;
            }

            return;
        }
    }

    @Override
    public void onComponent(Component source) {
        if (source == upButton) {
            if (pageCount > 1) {
                setTopIndex(topIndex - (itemsPerPage / 2));
                if (this.topIndex < 0) {
                    setTopIndex(0);
                }

                this.selectedIndex = this.topIndex;
                if (((BaseButton) items.elementAt(this.selectedIndex)) instanceof RulerWidget) {
                    this.selectNext();
                }
            }

        } else if (source == downButton) {
            if (pageCount > 1) {
                if (this.topIndex + (itemsPerPage / 2) < this.items.size()) {
                    setTopIndex(topIndex + (itemsPerPage / 2));
                    this.selectedIndex = this.topIndex;
                    if (((BaseButton) items.elementAt(this.selectedIndex)) instanceof RulerWidget) {
                        this.selectNext();
                    }
                }
            }
        } else if (source == leftButton) {
            if (this.listener != null) {
                this.listener.onAction(id, true);
            }
        } else if (source == rightButton) {
            if (this.listener != null) {
                this.listener.onAction(id, false);
            }
        } else if (source instanceof BaseButton) {
            if (this.listener != null) {
                this.listener.onAction(id + ":" + ((BaseButton) source).getId(), true);
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, boolean longPress) {
        if (keyCode == 20) {
            this.selectNext();
            return true;
        } else if (keyCode == 19) {
            this.movePrevious(this.topIndex, this.selectedIndex);
            return true;
        } else {
            if (keyCode == 21 || keyCode == 22) {
                BaseButton[] array = new BaseButton[items.size()];
                synchronized (items) {
                    array = (BaseButton[]) items.toArray(array);
                }

                if (selectedIndex >= 0 && selectedIndex < array.length) {
                    return array[selectedIndex].onKeyPress('\u0000', keyCode, longPress);
                }
            }

            return false;
        }
    }

    @Override
    public boolean onTouchDown(int x, int y) {
        int index = 0;
        this.leftButton.onTouchDown(x, y);
        if (this.rightButton != null) {
            this.rightButton.onTouchDown(x, y);
        }

        this.upButton.onTouchDown(x, y);
        this.downButton.onTouchDown(x, y);
        BaseButton[] buttons = new BaseButton[items.size()];
        synchronized (items) {
            buttons = (BaseButton[]) items.toArray(buttons);
        }

        while (index < buttons.length) {
            if (buttons[index].contains(x, y) && !(buttons[index] instanceof RulerWidget)) {
                selectedIndex = index;
            }

            buttons[index].onTouchDown(x, y);
            ++index;
        }

        if (pageCount > 1 && x < width - upButton.getWidth() && y > topBar.getHeight() && y < height - bottomBar.getHeight() - 0) {
            dragStartX = x;
            dragStartY = y;
            dragLastY = y;
            pressed = true;
            dragged = false;
        }

        return true;
    }

    int dragStartX;
    int dragStartY;
    int dragLastY;
    boolean pressed = false;
    boolean dragged = false;

    @Override
    public final boolean onTouchMove(int x, int y) {
        int delta = Math.abs(dragStartX - x);
        int offset = Math.abs(dragStartY - y);
        // A mainly vertical drag scrolls the list; other moves go to the items.
        if (pressed && offset > ActionDispatcher.dp(4) && offset > delta) {
            dragged = true;
            delta = y - dragLastY;
            offset = scrollOffset - delta * 2;
            if (offset < 0) {
                offset = 0;
            } else {
                delta = (items.size() - 1) * itemHeight;
                if (offset >= delta) {
                    offset = delta - 1;
                }
            }

            topIndex = offset / itemHeight;
            scrollOffset = offset;
            dragLastY = y;
            return true;
        } else {
            boolean handled = false;
            BaseButton[] array = new BaseButton[items.size()];
            synchronized (items) {
                array = (BaseButton[]) items.toArray(array);
            }

            for (int i = 0; i < array.length; ++i) {
                handled |= array[i].onTouchMove(x, y);
            }

            return handled;
        }

    }

    @Override
    public boolean onTouchUp(int x, int y) {
        if (this.pressed) {
            this.pressed = false;
            if (this.dragged) {
                return true;
            }
        }

        if (this.leftButton.onTouchUp(x, y)) {
            return true;
        } else if (this.rightButton != null && this.rightButton.onTouchUp(x, y)) {
            return true;
        } else if (this.upButton.onTouchUp(x, y)) {
            return true;
        } else if (this.downButton.onTouchUp(x, y)) {
            return true;
        } else {
            int index = 0;
            BaseButton[] buttons = new BaseButton[items.size()];
            synchronized (items) {
                buttons = (BaseButton[]) items.toArray(buttons);
            }

            while (index < buttons.length) {
                if (buttons[index].contains(x, y) && !(buttons[index] instanceof RulerWidget)) {
                    selectedIndex = index;
                }

                buttons[index].onTouchUp(x, y);
                ++index;
            }

            return true;
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        if (width != 0 && height != 0) {
            BaseButton[] array = new BaseButton[items.size()];

            synchronized (items) {
                array = (BaseButton[]) items.toArray(array);
            }

            for (int index = 0; index < array.length; ++index) {
                array[index].setChecked(index == selectedIndex);
            }

            int barHeight = topBar.getHeight();
            int i = 0;
            int itemY = 0;

            // items above the visible page are moved off screen
            for (; i < topIndex && i < this.items.size(); ++i) {
                (array[i]).layout(0, -100, sliderX, itemHeight);
            }

            while (true) {
                if (i > topIndex + itemsPerPage + 1 || i >= array.length) {
                    // items below the visible page are moved off screen
                    while (true) {
                        if (i >= array.length) {
                            int fillTop = itemY + itemHeight;
                            int fillBottom = height - bottomBar.getHeight();
                            if (fillTop < fillBottom) {
                                paint.setColor(backgroundColor);

                                canvas.drawRect(0.0F, fillTop, width - upButton.getWidth(), fillBottom, paint);
                            }

                            paint.setColor(sliderBgColor);
                            paint.setStyle(Paint.Style.FILL);

                            canvas.drawRect(x + width - upButton.getWidth(), topBar.getHeight() + y, x + width, topBar.getHeight() + y + sliderHeight, paint);
                            if (pageCount > 1 && items.size() > 0) {
                                int thumbHeight = sliderHeight * itemsPerPage / items.size();
                                int thumbOffset = topIndex * (sliderHeight - thumbHeight) / items.size();
                                paint.setColor(sliderFgColor);

                                canvas.drawRect(x + width - upButton.getWidth(), topBar.getHeight() + y + thumbOffset, x + width, topBar.getHeight() + y + thumbOffset + thumbHeight, paint);
                            }

                            upButton.onDraw(canvas);
                            downButton.onDraw(canvas);
                            topBar.onDraw(canvas);
                            bottomBar.onDraw(canvas);
                            this.leftButton.onDraw(canvas);
                            if (this.rightButton != null) {
                                this.rightButton.onDraw(canvas);
                            }

                            paint.setColor(-1);
                            paint.setTextSize((float) ActionDispatcher.density * 15.0F);
                            Paint.FontMetrics metrics = paint.getFontMetrics();
                            int textY = (int) (metrics.bottom - metrics.top);
                            canvas.drawText(title, ActionDispatcher.dp(3), textY, paint);
                            return;
                        }

                        array[i].layout(0, -100, sliderX, itemHeight);
                        ++i;
                    }
                }

                itemY = i * itemHeight - scrollOffset + barHeight;
                (array[i]).layout(x, itemY, sliderX, itemHeight);
                array[i].onDraw(canvas);
                ++i;
            }
        }
    }

    public final void addItem(BaseButton button) {
        button.setBackgroundColor(backgroundColor);
        button.setListener(this);
        synchronized (items) {
            if (selectedName != null && selectedName.equals(button.getId())) {
                this.setTopIndex(this.selectedIndex = this.items.size());
            }

            this.items.add(button);
            this.pageCount = (this.items.size() + this.itemsPerPage - 1) / this.itemsPerPage;
            if (!(button instanceof RulerWidget)) {
                ++this.itemCount;
            }

        }
    }

    protected final void skipAd() {
        synchronized (this.items) {
            if (this.items.size() > 0 && this.selectedIndex >= 0 && this.selectedIndex < this.items.size() - 1 && this.items.elementAt(this.selectedIndex) instanceof RulerWidget) {
                this.selectNext();
            }

        }
    }

    protected final void layoutItems() {
        if (this.items.size() <= this.itemsPerPage) {
            setTopIndex(0);
        }

        int itemY = this.topBar.getHeight() - this.scrollOffset;
        synchronized (this.items) {
            for (int i = 0; i < this.items.size(); ++i) {
                ((BaseButton) this.items.elementAt(i)).layout(0, itemY, this.sliderX, this.itemHeight);
                ((BaseButton) this.items.elementAt(i)).setChecked(i == this.selectedIndex);
                itemY += this.itemHeight;
            }

        }
    }

    protected final void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public final void setItemHeight(int height) {
        this.itemHeight = ActionDispatcher.dp(height);
    }

    public final void setHeaderHeight(int height) {
        this.headerHeight = height;
    }

    protected final void setTopIndex(int index) {
        if (pageCount < 2) {
            index = 0;
        }

        topIndex = index;
        scrollOffset = index * itemHeight;
    }

    protected final void selectNext() {
        moveNext(topIndex, selectedIndex);
    }

    // Moves the selection down, wrapping around and skipping RulerWidget entries.
    protected final void moveNext(int i, int i1) {
        if (this.items.size() != 0 && this.itemCount != 0) {
            ++this.selectedIndex;
            if (this.selectedIndex >= this.items.size()) {
                this.selectedIndex = 0;
                this.setTopIndex(0);
            } else if (this.selectedIndex >= this.topIndex + this.itemsPerPage) {
                this.setTopIndex(this.topIndex + 1);
            }

            if (this.items.elementAt(this.selectedIndex) instanceof RulerWidget) {
                this.moveNext(i, i1);
                return;
            }

        }
    }

    // Moves the selection up, wrapping around and skipping RulerWidget entries.
    protected final void movePrevious(int i, int i1) {
        if (this.items.size() != 0 && this.itemCount != 0) {
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.items.size() - 1;
                this.setTopIndex(this.selectedIndex < this.itemsPerPage ? 0 : this.selectedIndex - this.itemsPerPage + 1);
            } else if (this.selectedIndex < this.topIndex) {
                this.setTopIndex(this.topIndex - 1);
            }

            if (this.items.elementAt(this.selectedIndex) instanceof RulerWidget) {
                this.movePrevious(i, i1);
                return;
            }

        }
    }

    @Override
    public boolean onKeyPress(char character, int keyCode, boolean longPress) {
        if (keyCode == 23) {
            BaseButton[] array = new BaseButton[this.items.size()];
            synchronized (this.items) {
                array = (BaseButton[]) this.items.toArray(array);
            }

            if (this.selectedIndex >= 0 && this.selectedIndex < array.length) {
                array[this.selectedIndex].notifyListener();
            }

            return true;
        } else if (keyCode != 82) {
            return false;
        } else {
            this.leftButton.notifyListener();
            return true;
        }
    }

    @Override
    public void layout(int x, int y, int w, int h) {
        super.layout(x, y, w, h);
        int bw = (int) (110D * ActionDispatcher.density);
        int bh = (int) (27D * ActionDispatcher.density);
        leftButton.layout(ActionDispatcher.dp(3), h - bh - 2, bw, bh);
        if (rightButton != null) {
            rightButton.layout(w - bw - ActionDispatcher.dp(3), h - bh - 2, bw, bh);
        }

        topBar.layout(0, 0, w, headerHeight);
        int bb = (int) (32D * ActionDispatcher.density);
        bottomBar.layout(0, h - bb, w, bb);
        int sbw = ActionDispatcher.dp(15);
        int iph = (h - topBar.getHeight() - bottomBar.getHeight() - 0) / 2;
        upButton.layout(w - sbw, topBar.getHeight(), sbw, iph);
        downButton.layout(w - sbw, topBar.getHeight() + iph, sbw, iph);
        sliderHeight = h - topBar.getHeight() - bottomBar.getHeight() - 0;
        sliderX = w - sbw;
        itemsPerPage = sliderHeight / itemHeight;
        pageCount = (items.size() + itemsPerPage - 1) / itemsPerPage;
        if (pageCount == 1) {
            setTopIndex(0);
        }

        skipAd();
        layoutItems();
    }
}
