/*
 * Extends EditText with border lines whose colors switch with focus, optional labels drawn inside
 * the left and right ends of the field, and a filter on text committed by the input method. The
 * constructor reads every setting from the MyEditText styleable attributes. onDraw lets EditText
 * draw first and then paints the border and the labels on top. Border and label drawing share one
 * Paint, so each sets its own stroke width and color before drawing. onFocusChanged keeps isFocus
 * current for both, and the inner MyInputConnection reads mInputLimit on every commit, so
 * setInputLimit takes effect without a new connection.
 */
package com.evderio.app.andriod.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.evderio.app.andriod.R;

/**
 * 自定义输入框 带边框的输入框
 * 
 * 
 */

public class MyEditText extends EditText {
	/**
	 * Values of the borderStyle attribute; doDraw only draws for SOLID and SOLIDS, so DOTTED and
	 * DASHED give no border.
	 */
	private final static int BORDER_STYLE_SOLID = 0;// 实线
	private final static int BORDER_STYLE_DOTTED = 1;// 点型
	private final static int BORDER_STYLE_SOLIDS = 2;// 双线
	private final static int BORDER_STYLE_DASHED = 3;// 虚线

	/**
	 * Values of the inputLimit attribute; commitText compares mInputLimit to them exactly rather
	 * than as bit flags, and any value it does not list passes text through unfiltered.
	 */
	public final static int INPUT_LIMIT_UNLIMITED = 0;// 不限制输入类型
	public final static int INPUT_LIMIT_NUMBER = 2;// 数字
	public final static int INPUT_LIMIT_ENGLISH = 4;// 英文字母
	public final static int INPUT_LIMIT_CHINESE = 8;// 中文
	public final static int INPUT_LIMIT_USERNAME = 16;// 中英文字母下划线数字
	public final static int INPUT_LIMIT_PASSWORD = 32;// ! @ # $ % ^[ ] _ - + =[ ] ，.:

	/**
	 * With these transparent defaults, border lines are still drawn but leave no visible mark
	 * until color attributes are set.
	 */
	private final static int DEFAULT_COLOR = Color.TRANSPARENT;// 边框默认颜色
	private final static int DEFAULT_FOCUS_COLOR = Color.TRANSPARENT;// 边框默认聚焦颜色

	/**
	 * Set only in onFocusChanged and read by every drawing path to choose between the focus colors
	 * and the normal colors.
	 */
	private boolean isFocus;
	/**
	 * doDrawText changes this paint's text size, typeface and stroke width, so the border code
	 * must set the stroke width again before each use.
	 */
	private Paint mPaint;
	private int mBorderStyle;// 边框线的样式
	private int mBorderWidth = 3;// 边框线的宽度
	private int mBorderTop;
	private int mBorderRight;
	private int mBorderBottom;
	private int mBorderLeft;

	private int mFocusBorderTop;
	private int mFocusBorderRight;
	private int mFocusBorderBottom;
	private int mFocusBorderLeft;

	// 输入范围限制
	private int mInputLimit;
	private String mDrawTextLeft;// 文本内容
	private String mDrawTextRight;

	// 文本绘制位置
	private int mDrawTextWidth;// 距离边框的距离
	private int mDrawTextColor;
	private int mFocusDrawTextColor;
	private float mDrawTextSize;
	private int mDividerHeight = 5;// 分割宽度

	/**
	 * This is the only constructor, so the view needs an attribute set. Unset attributes fall back
	 * to a 3 px stroke, a 5 px divider, transparent borders, the solid style, no input limit, a
	 * label size of 0 and black labels.
	 */
	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Load attributes
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyEditText);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.MyEditText_borderWidth, mBorderWidth);
		mDividerHeight = a.getDimensionPixelSize(R.styleable.MyEditText_dividerHeight, mDividerHeight);

		mPaint = new Paint();
		mPaint.setStrokeWidth(mBorderWidth);
		mBorderTop = a.getColor(R.styleable.MyEditText_borderTop, DEFAULT_COLOR);
		mBorderRight = a.getColor(R.styleable.MyEditText_borderRight, DEFAULT_COLOR);
		mBorderBottom = a.getColor(R.styleable.MyEditText_borderBottom, DEFAULT_COLOR);
		mBorderLeft = a.getColor(R.styleable.MyEditText_borderLeft, DEFAULT_COLOR);

		mFocusBorderTop = a.getColor(R.styleable.MyEditText_focusBorderTop, DEFAULT_FOCUS_COLOR);
		mFocusBorderRight = a.getColor(R.styleable.MyEditText_focusBorderRight, DEFAULT_FOCUS_COLOR);
		mFocusBorderBottom = a.getColor(R.styleable.MyEditText_focusBorderBottom, DEFAULT_FOCUS_COLOR);
		mFocusBorderLeft = a.getColor(R.styleable.MyEditText_focusBorderLeft, DEFAULT_FOCUS_COLOR);

		mBorderStyle = a.getInt(R.styleable.MyEditText_borderStyle, BORDER_STYLE_SOLID);

		mInputLimit = a.getInt(R.styleable.MyEditText_inputLimit, INPUT_LIMIT_UNLIMITED);

		mDrawTextSize = a.getDimension(R.styleable.MyEditText_drawTextSize, 0);
		mDrawTextWidth = a.getDimensionPixelSize(R.styleable.MyEditText_drawTextWidth, 0);
		mDrawTextLeft = a.getString(R.styleable.MyEditText_drawTextLeft);
		// Widens the left padding before the label size attribute is used, because the width is
		// measured with EditText's own paint and not with mDrawTextSize.
		setDrawTextLeft(mDrawTextLeft);
		mDrawTextRight = a.getString(R.styleable.MyEditText_drawTextRight);
		setDrawTextRight(mDrawTextRight);
		mDrawTextColor = a.getColor(R.styleable.MyEditText_drawTextColor, Color.BLACK);
		mFocusDrawTextColor = a.getColor(R.styleable.MyEditText_focusDrawTextColor, Color.BLACK);

		a.recycle();
	}

	/**
	 * 设置左边绘制文字
	 * 
	 * @param drawText
	 *            绘制文字内容
	 */
	public void setDrawTextLeft(String drawText) {
		mDrawTextLeft = drawText;
		if (mDrawTextLeft == null) {
			return;
		}
		// Adds the label width to the current left padding, so every non-null call widens it
		// again. For example, a 40 px label on 16 px padding gives 56, and a second call with the
		// same label gives 96. A null label returns early and leaves the padding as it is.
		int left = (int) getPaint().measureText(mDrawTextLeft) + getPaddingLeft();
		setPadding(left, getPaddingTop(), getPaddingRight(), getPaddingBottom());
		invalidate();
	}

	/**
	 * 设置右边绘制文字
	 * 
	 * @param drawText
	 *            绘制文字内容
	 */
	public void setDrawTextRight(String drawText) {
		// Only stores the label: it changes no padding and does not invalidate, so the new label
		// appears on the next draw.
		mDrawTextRight = drawText;
		if (mDrawTextRight == null) {
			return;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		doDraw(canvas);
		doDrawText(canvas);
	}

	/**
	 * 绘制文字
	 * 
	 * 边框绘制时设置了画笔宽度，绘制文字之前需要重置画笔宽度
	 * 
	 */
	private void doDrawText(Canvas canvas) {
		float textSize = 0f;
		// A size of 0, the default, means labels follow the field; with no drawTextSize and a 42
		// px field text, labels are drawn at 42 px.
		if (mDrawTextSize == 0) {
			textSize = this.getTextSize();
		} else {
			textSize = mDrawTextSize;
		}

		mPaint.setTextSize(textSize);
		mPaint.setTypeface(Typeface.DEFAULT);
		mPaint.setAntiAlias(true); // 去锯齿
		mPaint.setStrokeWidth(0);// 重置画笔宽度
		mPaint.setDither(true); // 设置防抖动

		// Blank or whitespace-only labels are skipped. The left label is drawn at x =
		// mDrawTextWidth on the field's first-line baseline, inside the padding that
		// setDrawTextLeft added.
		if (mDrawTextLeft != null && mDrawTextLeft.trim().length() > 0) {
			if (isFocus) {
				// 聚焦
				mPaint.setColor(mFocusDrawTextColor);
			} else {
				// 非聚焦
				mPaint.setColor(mDrawTextColor);
			}
			canvas.drawText(mDrawTextLeft, mDrawTextWidth, getBaseline(), mPaint);
		}

		if (mDrawTextRight != null && mDrawTextRight.trim().length() > 0) {
			if (isFocus) {
				// 聚焦
				mPaint.setColor(mFocusDrawTextColor);
			} else {
				// 非聚焦
				mPaint.setColor(mDrawTextColor);
			}
			// The label ends mDrawTextWidth and the right padding from the right edge. Example: width
			// 600, offset 10, label 40 wide, right padding 20 puts the label at x=530.
			canvas.drawText(mDrawTextRight, getWidth() - mDrawTextWidth - mPaint.measureText(mDrawTextRight) - getPaddingRight(), getBaseline(), mPaint);
		}

		// 重置输入框文字大小
		getPaint().setTextSize(getTextSize());
	}

	private void doDraw(Canvas canvas) {
		// DASHED, DOTTED and any unknown value fall through here without drawing a border.
		switch (mBorderStyle) {
			case BORDER_STYLE_DASHED:
				break;
			case BORDER_STYLE_DOTTED:
				break;
			case BORDER_STYLE_SOLID:
				drawSolid(canvas);
				break;
			case BORDER_STYLE_SOLIDS:
				drawSolids(canvas);
				break;
			default:
				break;
		}
	}

	private void drawSolid(Canvas canvas) {
		// Each edge is one line on the view bounds: top at y=0, right at x=width, bottom at
		// y=height and left at x=0. Each takes the normal or focus color of its own edge.
		if (canvas != null) {
			mPaint.setStrokeWidth(mBorderWidth);

			// Top border
			if (!isFocus) {
				mPaint.setColor(mBorderTop);
			} else {
				mPaint.setColor(mFocusBorderTop);
			}
			canvas.drawLine(0, 0, this.getWidth(), 0, mPaint);

			// Right border
			if (!isFocus) {
				mPaint.setColor(mBorderRight);
			} else {
				mPaint.setColor(mFocusBorderRight);
			}
			canvas.drawLine(this.getWidth(), 0, this.getWidth(), this.getHeight(), mPaint);

			// Bottom border
			if (!isFocus) {
				mPaint.setColor(mBorderBottom);
			} else {
				mPaint.setColor(mFocusBorderBottom);
			}
			canvas.drawLine(0, this.getHeight(), this.getWidth(), this.getHeight(), mPaint);

			// Left border
			if (!isFocus) {
				mPaint.setColor(mBorderLeft);
			} else {
				mPaint.setColor(mFocusBorderLeft);
			}
			canvas.drawLine(0, 0, 0, this.getHeight(), mPaint);
		}
	}

	private void drawSolids(Canvas canvas) {
		// Draws each edge twice, as an outer and an inner line, with a Color.TRANSPARENT line
		// between them. Under the default transfer mode that line changes no pixels, so the gap
		// shows what lies beneath. With a stroke of 3 and a divider of 5 on a 200x60 view: top at
		// y=0 and 8, right at x=197 and 189, bottom at y=57 and 49, left at x=0 and 8.
		if (canvas != null) {
			// doDrawText leaves the stroke at 0 after every frame
			mPaint.setStrokeWidth(mBorderWidth);

			// Top border
			if (!isFocus) {
				mPaint.setColor(mBorderTop);
			} else {
				mPaint.setColor(mFocusBorderTop);
			}
			canvas.drawLine(0, 0, this.getWidth(), 0, mPaint);
			// 分割
			mPaint.setColor(Color.TRANSPARENT);
			canvas.drawLine(0, mBorderWidth, this.getWidth(), mDividerHeight + mBorderWidth, mPaint);
			// 第二条线
			if (!isFocus) {
				mPaint.setColor(mBorderTop);
			} else {
				mPaint.setColor(mFocusBorderTop);
			}
			canvas.drawLine(0, mDividerHeight + mBorderWidth, this.getWidth(), mDividerHeight + mBorderWidth, mPaint);

			// Right border
			if (!isFocus) {
				mPaint.setColor(mBorderRight);
			} else {
				mPaint.setColor(mFocusBorderRight);
			}
			// Unlike the top and left edges, the outer right and bottom lines are inset by one
			// stroke width from the view bounds.
			canvas.drawLine(this.getWidth() - mBorderWidth, 0, this.getWidth() - mBorderWidth, this.getHeight(), mPaint);
			// 分割
			mPaint.setColor(Color.TRANSPARENT);
			canvas.drawLine(this.getWidth() - mBorderWidth - mDividerHeight, 0, this.getWidth() - mBorderWidth - mDividerHeight, this.getHeight(),
					mPaint);
			// 第二条线
			if (!isFocus) {
				mPaint.setColor(mBorderRight);
			} else {
				mPaint.setColor(mFocusBorderRight);
			}
			canvas.drawLine(this.getWidth() - mBorderWidth * 2 - mDividerHeight, 0, this.getWidth() - mBorderWidth * 2 - mDividerHeight,
					this.getHeight(), mPaint);

			// Bottom border
			if (!isFocus) {
				mPaint.setColor(mBorderBottom);
			} else {
				mPaint.setColor(mFocusBorderBottom);
			}
			canvas.drawLine(0, this.getHeight() - mBorderWidth, this.getWidth(), this.getHeight() - mBorderWidth, mPaint);
			// 分割
			mPaint.setColor(Color.TRANSPARENT);
			canvas.drawLine(0, this.getHeight() - mBorderWidth - mDividerHeight, this.getWidth(), this.getHeight() - mBorderWidth - mDividerHeight,
					mPaint);
			// 第二条线
			if (!isFocus) {
				mPaint.setColor(mBorderBottom);
			} else {
				mPaint.setColor(mFocusBorderBottom);
			}
			canvas.drawLine(0, this.getHeight() - mDividerHeight - mBorderWidth * 2, this.getWidth(), this.getHeight() - mDividerHeight - mBorderWidth
					* 2, mPaint);

			// Left border
			if (!isFocus) {
				mPaint.setColor(mBorderLeft);
			} else {
				mPaint.setColor(mFocusBorderLeft);
			}
			canvas.drawLine(0, 0, 0, this.getHeight(), mPaint);
			// 分割
			mPaint.setColor(Color.TRANSPARENT);
			canvas.drawLine(mDividerHeight, 0, mDividerHeight, this.getHeight(), mPaint);
			// 第二条线
			if (!isFocus) {
				mPaint.setColor(mBorderLeft);
			} else {
				mPaint.setColor(mFocusBorderLeft);
			}
			canvas.drawLine(mDividerHeight + mBorderWidth, 0, mDividerHeight + mBorderWidth, this.getHeight(), mPaint);

			mPaint.setStrokeWidth(0);
		}
	}

	/**
	 * 监听聚焦事件
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (!focused) {
			// 未聚焦
			isFocus = false;
		} else {
			// 聚焦
			isFocus = true;
		}
	}

	/**
	 * 设置输入限制
	 * 
	 * @param inputLimit
	 */
	public void setInputLimit(int inputLimit) {
		this.mInputLimit = inputLimit;
	}

	/** 过滤其他输入信息 */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Every input method connection is wrapped, so committed text passes the mInputLimit check
		// before it reaches the field.
		return new MyInputConnection(super.onCreateInputConnection(outAttrs), false);
	}

	/**
	 * Only commitText filters. Key events, selection changes and composing text pass to the
	 * wrapped connection unchecked.
	 */
	class MyInputConnection extends InputConnectionWrapper implements InputConnection {

		public MyInputConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
		}

		@Override
		public boolean commitText(CharSequence text, int newCursorPosition) {
			// A rejected commit returns false before it reaches the wrapped connection, so none of
			// its text is inserted. For example, under INPUT_LIMIT_NUMBER the text 12a fails
			// [0-9]+ and nothing is added.
			switch (mInputLimit) {
				// NUMBER, ENGLISH and CHINESE use + and so also reject an empty commit; the other
				// cases use * and accept it.
				case INPUT_LIMIT_NUMBER:
					String value_num = text.toString();
					if (!value_num.matches("[0-9]+")) {
						return false;
					}
					break;
				case INPUT_LIMIT_ENGLISH:
					String value_english = text.toString();
					if (!value_english.matches("[A-Za-z]+")) {
						return false;
					}
					break;
				case INPUT_LIMIT_CHINESE:
					String value_chinese = text.toString();
					// Accepts only U+4E00 to U+9FA5, the main CJK ideograph range, so Chinese
					// punctuation is refused.
					if (!value_chinese.matches("[\u4e00-\u9fa5]+")) {
						return false;
					}
					break;
				case INPUT_LIMIT_USERNAME:
					String value_username = text.toString();
					// Any mix of those ideographs, ASCII letters, digits and underscore.
					if (!value_username.matches("([\u4e00-\u9fa5]|[A-Za-z0-9]|[\\_])*")) {
						return false;
					}
					break;
				case INPUT_LIMIT_PASSWORD:
					String value_password1 = text.toString();
					// Only ASCII letters, digits and ! @ # $ % ^ * _ - + = , . : are allowed.
					if (!value_password1.matches("([a-zA-Z0-9]|[\\!\\@\\#\\$\\%\\^\\*\\_\\-\\+\\=\\,\\.\\:])*")) {
						return false;
					}
					break;
				// 6 is NUMBER plus ENGLISH: letters, digits, underscore and hyphen.
				case 6:
					String value_password = text.toString();
					if (!value_password.matches("([A-Za-z0-9]|[\\_\\-])*")) {
						return false;
					}
					break;
				// 10 is NUMBER plus CHINESE: ideographs and digits.
				case 10:
					String value_username10 = text.toString();
					if (!value_username10.matches("([\u4e00-\u9fa5]|[0-9])*")) {
						return false;
					}
					break;
				// 12 is ENGLISH plus CHINESE: ideographs and letters.
				case 12:
					String value_username12 = text.toString();
					if (!value_username12.matches("([\u4e00-\u9fa5]|[A-Za-z])*")) {
						return false;
					}
					break;
				// 14 is all three: ideographs, letters and digits, plus the characters of the last
				// bracket class.
				case 14:
					String value_username14 = text.toString();
					if (!value_username14.matches("([\u4e00-\u9fa5]|[A-Za-z0-9]|[\\ddd_\\-])*")) {
						return false;
					}
					break;
				default:
					break;
			}
			// Accepted text, and any text under an unlisted limit, reaches the wrapped connection
			// unchanged.
			return super.commitText(text, newCursorPosition);
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			return super.sendKeyEvent(event);
		}

		@Override
		public boolean setSelection(int start, int end) {
			return super.setSelection(start, end);
		}
	}
}
