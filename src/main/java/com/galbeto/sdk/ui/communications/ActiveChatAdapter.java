package com.galbeto.sdk.ui.communications;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.ResourceManager;
import com.galbeto.sdk.manager.UserManager;
import com.galbeto.sdk.model.ChatMessage;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.MailMessage;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.widget.ProgressImageSwitcher;
import com.galbeto.sdk.ui.widget.util.Blur;
import com.galbeto.sdk.util.LinkMovementMethod;
import com.galbeto.sdk.util.WidgetUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActiveChatAdapter extends BaseAdapter implements LinkMovementMethod.LinkProcessingErrorListener {
	/**
	 * Index order must match ItemViewType.layoutIndex: 0 is the layout for other users, 1 for the
	 * current user. getViewTypeCount returns this length, so every layoutIndex must stay below it.
	 */
	private static int[] layouts = { R.layout.list_item_communications_message, R.layout.list_item_communications_message_self };
	protected DatingApplication application;

	protected final int FORMAT_TIME_USA = 321;
	protected final int FORMAT_TIME_ALL = 16385;

	protected UserManager userManager;
	protected Calendar calendar;
	private Activity activity;
	private ResourceManager resourceManager;
	private LayoutInflater inflater;
	private View.OnClickListener messageClickListener;
	private int currentDateFormat;
	private final String TAG = "CommunicationMessagesAdapter";
	private final int POSITION_TO_LOAD_MORE = 0;
	private LoadMoreMessagesListener loadMoreMessagesListener;
	private int blurRadius;
	private boolean isUserAdmin;
	private LinkMovementMethod linkMovementMethod;

	private View.OnClickListener messageBodyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView textView = (TextView) v;
			// TextView reports -1 for both ends when nothing is selected. A tap that ends a text
			// selection is therefore not forwarded as a message click.
			if (textView.getSelectionStart() == -1 && textView.getSelectionEnd() == -1) {
				messageClickListener.onClick(v);
			}
		}
	};

	private class BlurThread extends Thread {
		private ViewHolder holder;
		private Bitmap bmpBlurred;
		private Bitmap bitmap;

		public BlurThread(ViewHolder holder, Bitmap bitmap) {
			this.holder = holder;
			this.bitmap = bitmap;
		}

		@Override
		public void run() {
			// Blurring runs on this worker thread. The result is applied through runOnUiThread
			// because views may only be changed on the UI thread.
			bmpBlurred = Blur.blur(activity.getApplication(), bitmap, holder.blurLayout, blurRadius);

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// INVISIBLE keeps the layout's space, so the blurred snapshot shows over the
					// same area. It also stops getView from starting another blur for this row,
					// because it only blurs while blurLayout is VISIBLE.
					holder.blurLayout.setVisibility(View.INVISIBLE);
					holder.blurredImage.setImageBitmap(bmpBlurred);
				}
			});
		}
	}

	private View.OnClickListener photoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			User user = (User) v.getTag();

			if (user != null) {
				DatingApplication application = (DatingApplication) activity.getApplicationContext();
				application.getFragmentMediator().showUserProfile(user);
			}
		}
	};

	public ActiveChatAdapter(Activity activity) {
		this.activity = activity;
		application = (DatingApplication) activity.getApplication();
		inflater = LayoutInflater.from(activity);

		DatingApplication application = (DatingApplication) activity.getApplicationContext();
		userManager = application.getUserManager();
		resourceManager = application.getResourceManager();
		calendar = Calendar.getInstance();
		blurRadius = activity.getResources().getInteger(R.integer.Communications_Blur_Radius);

		linkMovementMethod = new LinkMovementMethod(this);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public CommunicationsMessage getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return getViewType(position).getLayoutIndex();
	}

	@Override
	public int getViewTypeCount() {
		return layouts.length;
	}

	public enum ItemViewType {
		/**
		 * Only SELF uses the self layout; MALE, FEMALE and UNKNOWN all share layout 0.
		 */
		SELF(1), MALE(0), FEMALE(0), UNKNOWN(0);

		private int layoutIndex;

		ItemViewType(int layoutIndex) {
			this.layoutIndex = layoutIndex;
		}

		public int getLayoutIndex() {
			return layoutIndex;
		}
	}

	public class ViewHolder {
		public TextView author;
		public TextView message;
		public TextView time;
		public TextView timeDummy;
		public ProgressImageSwitcher avatar;
		public ViewGroup messageRoot;
		public ViewGroup blurLayout;
		public ImageView blurredImage;
		public ImageView userPhotoTriangle;

		protected ViewHolder() {
		}
	}

	protected ViewHolder getViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.blurLayout = (ViewGroup) convertView.findViewById(R.id.message_blur_layout);
		viewHolder.message = (TextView) convertView.findViewById(R.id.chat_message_body_text_view);
		viewHolder.message.setOnClickListener(messageBodyClickListener);
		viewHolder.message.setMovementMethod(linkMovementMethod);
		viewHolder.blurredImage = (ImageView) convertView.findViewById(R.id.blurred_image);
		viewHolder.author = (TextView) convertView.findViewById(R.id.chat_message_author);
		viewHolder.author.setOnClickListener(messageClickListener);
		viewHolder.time = (TextView) convertView.findViewById(R.id.chat_message_time);
		viewHolder.time.setOnClickListener(messageClickListener);
		viewHolder.timeDummy = (TextView) convertView.findViewById(R.id.chat_message_time_dummy);
		viewHolder.avatar = (ProgressImageSwitcher) convertView.findViewById(R.id.chat_message_photo_image_view);
		viewHolder.avatar.setOnClickListener(photoClickListener);
		viewHolder.avatar.setClickable(true);
		viewHolder.messageRoot = (ViewGroup) convertView.findViewById(R.id.chat_message_root);
		viewHolder.userPhotoTriangle = (ImageView) convertView.findViewById(R.id.photo_section_triangle);
		return viewHolder;
	}

	public void setOnMessageClickListener(View.OnClickListener clickListener) {
		messageClickListener = clickListener;
	}

	/**
	 * A sender without a vCard is replaced by the cached user when one exists. The message itself
	 * is updated, so later calls skip the lookup. If nothing is cached, the sender without a vCard
	 * is returned.
	 */
	protected User getUser(CommunicationsMessage message) {
		User sender = message.getMessage().getSender();
		if (sender.getVCard() == null) {
			User senderFromCache = userManager.findUserById(message.getMessage().getSender().getId());
			if (senderFromCache != null) {
				message.getMessage().setSender(senderFromCache);
			}
		}
		return message.getMessage().getSender();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommunicationsMessage message = getItem(position);
		ViewHolder holder;
		ItemViewType itemType = getViewType(position);
		if (convertView == null) {
			// A recycled convertView always comes from the same getItemViewType, so its tagged
			// holder matches this layout.
			int layoutId = layouts[itemType.getLayoutIndex()];
			convertView = inflater.inflate(layoutId, null);
			holder = getViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		User sender = getUser(message);
		completeBasicData(sender, message, holder);

		switch (message.getType()) {
			case CHAT:
				completeChatMessageView(message, holder);
				break;
			case MAIL:
				completeMailMessageView(message, holder);
				break;
			default:
				break;
		}

		boolean needToBlur = isNeedToBlur(itemType, message);

		// Rows are recycled, so both branches must set visibility. A row last used for an
		// unreadable mail has to be restored here.
		if (needToBlur) {
			if (holder.blurLayout.getVisibility() == View.VISIBLE) {
				holder.blurredImage.setVisibility(View.VISIBLE);
				blurView(holder);
			}
		} else if (itemType != ItemViewType.SELF) {
			holder.blurLayout.setVisibility(View.VISIBLE);
			holder.blurredImage.setVisibility(View.GONE);
		}

		// This fires every time row 0 is bound, including on scroll back and on each redraw. The
		// listener must tolerate repeated calls.
		if (position == POSITION_TO_LOAD_MORE && loadMoreMessagesListener != null) {
			loadMoreMessagesListener.loadMoreMessages();
		}

		if (messageBoundListener != null) {
			messageBoundListener.onMessageBound(message);
		}

		return convertView;
	}

	protected boolean isNeedToBlur(ItemViewType itemType, CommunicationsMessage message) {
		boolean needToBlur = false;
		if (itemType != ItemViewType.SELF && message.getMessage() instanceof MailMessage) {
			MailMessage mail = (MailMessage) message.getMessage();
			if (!mail.isCanBeRead()) {
				needToBlur = true;
			}
		}
		return needToBlur;
	}

	private void blurView(final ViewHolder holder) {
		// Before the first layout pass, width and height are 0 and no bitmap can be made. The blur
		// is deferred until layout completes.
		if (holder.blurLayout.getWidth() > 0 && holder.blurLayout.getHeight() > 0) {
			Bitmap bitmap = createBitmapForBlur(holder);
			new BlurThread(holder, bitmap).start();
		} else {
			setBlurAfterLayout(holder);
		}
	}

	private void setBlurAfterLayout(final ViewHolder holder) {
		final View viewToBlur = holder.blurLayout;
		ViewTreeObserver vto = viewToBlur.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (viewToBlur != null) {
					// The listener is removed before the work, so the blur starts only once per
					// deferred request.
					WidgetUtil.removeGlobalLayoutListener(viewToBlur, this);
					Bitmap bitmap = createBitmapForBlur(holder);
					new BlurThread(holder, bitmap).start();
				}
			}
		});
	}

	private Bitmap createBitmapForBlur(ViewHolder holder) {
		View viewToBlur = holder.blurLayout;
		Bitmap b;
		if (viewToBlur.getWidth() > 0 && viewToBlur.getHeight() > 0) {
			// RGB_565 uses 2 bytes per pixel; for example, 720 x 200 takes 288,000 bytes. The
			// snapshot is whatever the layout currently draws.
			b = Bitmap.createBitmap(viewToBlur.getWidth(), viewToBlur.getHeight(), Bitmap.Config.RGB_565);

			Canvas c = new Canvas(b);
			viewToBlur.draw(c);

		} else {
			b = null;
		}
		return b;
	}

	protected void completeBasicData(User sender, CommunicationsMessage message, ViewHolder holder) {
		setProgressImage(holder.avatar);

		if (sender != null && sender.getVCard() != null) {
			holder.author.setText(sender.getVCard().getScreenName());
			holder.avatar.bindSmallPhoto(sender.getVCard().getPhoto());
		} else {
			holder.author.setText(R.string.chatroom_empty_screenname_dummy);
			holder.avatar.setCurrentStateLoading();
		}

		holder.avatar.setTag(sender);
		holder.author.setTag(message);
		holder.time.setTag(message);
		holder.message.setTag(message);

		fillTime(message, holder);
	}

	protected void fillTime(CommunicationsMessage message, ViewHolder holder) {
		// A time of 0 or below leaves the time text blank.
		if (message.getMessage().getTime() > 0) {
			calendar.setTimeInMillis(message.getMessage().getTime());
			String time = getFormattedTime(calendar);
			holder.time.setText(time);

			if (holder.timeDummy != null) {
				holder.timeDummy.setText(time);
			}
		} else {
			holder.time.setText("");
		}
	}

	protected String getFormattedTime(Calendar calendar) {
		// currentDateFormat is computed in setData and stays 0 until setData is called.
		return DateUtils.formatDateTime(activity, calendar.getTimeInMillis(), currentDateFormat);
	}

	private int getCurrentDateFormat() {
		User currentUser = application.getUserManager().getCurrentUser();
		int format;
		// Only the country code "USA", in any letter case, selects FORMAT_TIME_USA. No current
		// user or any other code gives FORMAT_TIME_ALL.
		if (currentUser != null && "USA".equalsIgnoreCase(currentUser.getVCard().getCountryCode())) {
			format = FORMAT_TIME_USA;
		} else {
			format = FORMAT_TIME_ALL;
		}

		return format;
	}

	protected void setProgressImage(ProgressImageSwitcher avatar) {
		// Not implemented for Active chat
	}

	private void processSmiles(TextView textView, CharSequence text) {
		// HTML is parsed only when link processing is on. Otherwise markup in a message stays
		// literal text. Editable lets emoji spans be added in place.
		CharSequence html = needProcessLinksInMessage() ? Html.fromHtml(text.toString()) : text;
		Editable spannable = Editable.Factory.getInstance().newEditable(html);
		resourceManager.emotifyUnicodeSpannable(activity, spannable);
		textView.setText(spannable);
	}

	protected boolean needProcessLinksInMessage() {
		return isUserAdmin;
	}

	private void completeChatMessageView(CommunicationsMessage message, ViewHolder holder) {
		ChatMessage chatMessage = (ChatMessage) message.getMessage();
		String body = chatMessage.getBody();
		// A null body becomes "" because processSmiles calls toString on the text.
		if (body == null) {
			body = "";
		}
		processSmiles(holder.message, body);
	}

	private void completeMailMessageView(CommunicationsMessage message, ViewHolder holder) {
		MailMessage mailMessage = (MailMessage) message.getMessage();
		String body = mailMessage.getBody();
		if (body == null) {
			body = "";
		}
		processSmiles(holder.message, body);
	}

	/**
	 * Uses the same cache fallback as getUser. A sender with no vCard anywhere is UNKNOWN. A
	 * gender other than MALE or FEMALE also stays UNKNOWN.
	 */
	private ItemViewType getViewType(int position) {

		CommunicationsMessage chatMessage = getItem(position);
		User sender = chatMessage.getMessage().getSender();
		if (sender != null && sender.getVCard() != null) {
			// do nothing
		} else {
			sender = userManager.findUserById(chatMessage.getMessage().getSender().getId());
			if (sender == null || sender.getVCard() == null) {
				return ItemViewType.UNKNOWN;
			}
			chatMessage.getMessage().setSender(sender);
		}

		ItemViewType type = ItemViewType.UNKNOWN;
		switch (chatMessage.getType()) {
			case CHAT:
			case MAIL:
				if (userManager.isCurrentUser(sender)) {
					type = ItemViewType.SELF;
				} else {
					if (sender.getVCard().getGender() == Gender.MALE) {
						type = ItemViewType.MALE;
					} else if (sender.getVCard().getGender() == Gender.FEMALE) {
						type = ItemViewType.FEMALE;
					}
				}
				break;
			default:
				// do nothing
		}
		return type;
	}

	private List<CommunicationsMessage> items = new ArrayList<CommunicationsMessage>();
	private MessageBoundListener messageBoundListener;

	public void setLoadMoreMessagesListener(LoadMoreMessagesListener loadMoreMessagesListener) {
		this.loadMoreMessagesListener = loadMoreMessagesListener;
	}

	public interface MessageBoundListener {
		public void onMessageBound(CommunicationsMessage message);
	}

	/**
	 * Keeps the caller's list, so later changes to it appear after notifyDataSetChanged. The date
	 * format is fixed per setData call.
	 */
	public void setData(List<CommunicationsMessage> items) {
		this.items = items;
		currentDateFormat = getCurrentDateFormat();
	}

	public void setMessageBoundListener(MessageBoundListener messageBoundListener) {
		this.messageBoundListener = messageBoundListener;
	}

	public void setIsUserAdmin(boolean isUserAdmin) {
		this.isUserAdmin = isUserAdmin;
	}

	@Override
	public void onLinkProcessingError() {
		((MainActivity) activity).getDialogHelper()
								  .showDefaultError(activity.getString(R.string.no_application_for_action));
	}

	public interface LoadMoreMessagesListener {
		public void loadMoreMessages();
	}
}
