/*
 * Splits the emoji registry into pages of a rows-by-columns grid for a ViewPager, with the
 * top-right cell of every page used as a backspace key. The constructor fixes the page count from
 * the registry size. instantiateItem builds a page out of nested LinearLayouts, tags the page root
 * with its position and returns that position as the page key. isViewFromObject and destroyItem
 * find pages through that tag. Tapping a cell inserts into the shared EmojiEditText or sends it a
 * delete key.
 */
package com.galbeto.sdk.ui.widget.emojismile;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.ResourceManager;

public class EmojiPagerAdapter extends PagerAdapter {
    private final DatingApplication application;
    private final ResourceManager resourceManager;
    private int pagesNum;
    private int rows;
    private int columns;
    private Activity activity;

    private int smilesCount;
    private int smilesInPage;
    private EmojiEditText emojiEditText;
    /**
     * Limits each cell's image to this size in raw pixels, without density scaling.
     */
    public final static int BASE_EMOJI_DIMENSION = 64;//px

    public EmojiPagerAdapter(Activity activity, EmojiEditText emojiEditText, int rows, int columns) {
        this.application = (DatingApplication) activity.getApplication();
        this.resourceManager = application.getResourceManager();
        this.activity = activity;
        this.emojiEditText = emojiEditText;
        this.rows = rows;
        this.columns = columns;

        smilesCount = resourceManager.getSmileRegistryPhoenix().size();
        // For example, 3 rows and 7 columns give 20 emoji per page. With 45 emoji that makes
        // ceil(45 / 20) = 3 pages.
        smilesInPage = this.rows * this.columns - 1; //one cell for backspace
        pagesNum = (int) Math.ceil((double) (smilesCount) / smilesInPage);
    }

    @Override
    public int getCount() {
        return pagesNum;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page key is the Integer position, compared with the tag that instantiateItem sets on
        // the page root.
        return ((Integer) o).equals(view.getTag());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page root is found by its position tag, so the tag must be set before the page can
        // be removed.
        container.removeView(container.findViewWithTag(object));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout rowsLayout = new LinearLayout(activity);
        rowsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rowsLayout.setOrientation(LinearLayout.VERTICAL);
        rowsLayout.setWeightSum(rows);
        // Index in the registry of the first emoji on this page.
        int offset = position * smilesInPage;
        boolean setBackspacePositionOffset = false;
        for (int i = 0; i < rows; i++) {
            LinearLayout columnsLayout = new LinearLayout(activity);
            columnsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            columnsLayout.setOrientation(LinearLayout.HORIZONTAL);
            columnsLayout.setWeightSum(columns);
            for (int j = 0; j < columns; j++) {
                int backspacePositionOffset = 0;
                if (setBackspacePositionOffset) {
                    backspacePositionOffset = 1;
                }
                // The last cell of row 0 becomes backspace, and break ends that row. From then on
                // every cell subtracts 1 so registry indices continue without a gap. With 7
                // columns, row 0 holds offset+0 to offset+5, and row 1, column 0 gets
                // 7*1+offset+0-1 = offset+6.
                if (i == 0 && j == columns - 1) {
                    addBackspaceButton(columnsLayout);
                    setBackspacePositionOffset = true;
                    break;
                } else {
                    int smilePosition = columns * i + offset + j - backspacePositionOffset;
                    // Cells past the end of the registry borrow entry 0 only to build a view. They
                    // are disabled and made invisible below, which keeps the grid spacing without
                    // a tappable cell. For example, with 45 emoji, page 2 covers indices 40 to 59,
                    // so 45 to 59 are hidden.
                    final Emotion emotion = resourceManager.getSmileRegistryPhoenix().get(smilePosition < smilesCount ? smilePosition : 0);
                    ImageView iv = new ImageView(activity);
                    iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

                    iv.setImageResource(emotion.getResourceId());
                    iv.setMaxHeight(BASE_EMOJI_DIMENSION);
                    iv.setMaxWidth(BASE_EMOJI_DIMENSION);

                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            emojiEditText.insertEmoji(emotion);
                        }
                    });

                    if (smilePosition >= smilesCount) {
                        iv.setEnabled(false);
                        iv.setVisibility(View.INVISIBLE);
                    }
                    columnsLayout.addView(iv);
                }
            }
            rowsLayout.addView(columnsLayout);
        }

        container.addView(rowsLayout);
        rowsLayout.setTag(position);

        // The position itself is the page key that the ViewPager passes back to isViewFromObject
        // and destroyItem.
        return position;
    }

    private void addBackspaceButton(ViewGroup container) {
        ImageView iv = new ImageView(activity);
        iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        iv.setImageResource(R.drawable.delete_emoji);
        iv.setMaxHeight(BASE_EMOJI_DIMENSION);
        iv.setMaxWidth(BASE_EMOJI_DIMENSION);

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an ACTION_DOWN delete key event is sent to the field, standing in for a key
                // press.
                emojiEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        });

        container.addView(iv);
    }
}
