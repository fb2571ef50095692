/*
 * Shows a grid of avatar or artist templates, grouped under title rows, and handles taps on them
 * according to each template's tag type and the user's pro status. LoadPoseTask reads the group
 * config from the AvatarRepository cache, or from a bundled default YAML file, on a background
 * thread. It flattens the groups into poseItems, which PoseAdapter and PoseSpacingDecoration index
 * by adapter position. A cell with no image yet starts an ImageDownloadTask, and RefreshHandler
 * rebinds that cell when the download reports back. EventBus events registered in
 * onActivityCreated trigger reloads, adapter refreshes or a pro-status update, and they stay
 * registered until onDestroy.
 */
package app.avatar.poselist.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarConfigLoader;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarRepository;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.ExtraConfig;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.group.EmojiGroup;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.group.EmojiGroupData;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.group.EmojiItem;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.group.list.EmojiList;
import paint.app.core.lib.shared.common.base.features.avatar.config.product.GenderItem;
import app.avatar.saver.AvatarSaver;
import app.avatar.saver.callback.DownloadCallback;
import app.avatar.saver.task.DownloadResult;
import app.avatar.saver.task.ImageDownloadResult;
import app.avatar.saver.task.ImageDownloadTask;
import app.features.avatar.loader.AvatarLoader;
import app.avatar.pose.PopularTemplateItem;
import app.avatar.pose.PoseGroupItem;
import app.avatar.pose.PoseItem;
import app.avatar.pose.PoseListItem;
import app.avatar.poselist.ui.holder.EmptyViewHolder;
import app.avatar.poselist.ui.holder.GroupViewHolder;
import app.avatar.poselist.ui.holder.ItemViewHolder;
import app.avatar.poselist.ui.holder.TemplateRowViewHolder;
import avatar.storage.AvatarFileUtils;
import app.features.avatar.storage.AvatarLauncher;
import app.base.AdHost;
import app.base.DialogHost;
import app.dialog.PromptDialog;
import app.helper.avatar.AvatarUtils;
import app.config.ConfigManager;
import app.constant.DefaultRequestOptions;
import app.event.EventBus;
import app.event.EventListener;
import app.image.ImageRequestBuilder;
import app.photoedit.util.PhotoEditUtils;
import paint.file.util.ClickThrottle;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.artist.artisttemplates.APArtistTemplatesGalleryActivity;

/**
 * 表情列表页面
 */
public class AvatarPoseListFragment extends Fragment {
    /**
     * Recomputed in onCreateView (3 in avatar mode, 2 otherwise), and read by the span lookup, the
     * item size and PoseSpacingDecoration.
     */
    public int spanCount = 2; // 2列或者3列

    public RecyclerView recyclerView;
    public View genderView;
    public PoseAdapter adapter;

    /**
     * Only the newest load is kept: loadPoseList and the avatar-changed event cancel this task
     * before replacing it.
     */
    public LoadPoseTask loadTask;

    /**
     * Width and height in pixels of one template cell, computed in onCreateView and applied in
     * onCreateViewHolder.
     */
    public int itemSize;

    /**
     * Restored from the arguments bundle in onCreateView, so a value set only on the field does
     * not survive view creation.
     */
    public boolean avatarMode;  // 是否为头像模式

    /**
     * Passed as the load task's only parameter and copied into every PoseItem that task builds.
     */
    public boolean avatarEdited = false;       // 是否刚刚编辑过头像(包括新建出来头像)

    public View coinView;
    public ImageView freeTrialView;
    /**
     * Decides whether tag icons are drawn and whether taps on tagged cells are gated; re-read on
     * the billing status event.
     */
    public boolean isProUser;
    /**
     * Flattened list of title rows, popular rows and template items; stays null until the first
     * load that finds at least one group, and the adapter reads it by position.
     */
    public ArrayList<PoseListItem> poseItems;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * fragment; download callbacks post here so the adapter is touched on that thread.
     */
    public RefreshHandler refreshHandler = new RefreshHandler();

    /** For the framework's re-creation: onCreateView takes the mode back from the arguments. */
    public AvatarPoseListFragment() {
    }

    /**
     * Stores the mode in the arguments bundle as well as the field, because onCreateView reads the
     * mode only from the arguments.
     */
    public AvatarPoseListFragment(boolean avatarMode) {
        this.avatarMode = avatarMode;
        Bundle arguments = new Bundle();
        arguments.putBoolean("avatarMode", avatarMode);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read again on every view creation, so the coin and free-trial buttons below match the
        // current status.
        isProUser = ConfigManager.getInstance().isProUser();
        // requireArguments throws when no arguments were set, so the fragment must be created with
        // the boolean constructor or given an equivalent bundle.
        avatarMode = requireArguments().getBoolean("avatarMode");

        spanCount = avatarMode ? 3 : 2;

        View view = inflater.inflate(R.layout.ap_artist_list_lut, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        genderView = view.findViewById(R.id.gender_view);

        coinView = view.findViewById(R.id.view_common_coin);
        freeTrialView = view.findViewById(R.id.iv_common_free_trial);
        // Both title-bar buttons are hidden for pro users; the billing event toggles them again
        // later.
        freeTrialView.setVisibility(isProUser ? View.GONE : View.VISIBLE);
        coinView.setVisibility(isProUser ? View.GONE : View.VISIBLE);
        TextView titleView = view.findViewById(R.id.tv_common_title);
        // The title text depends on the mode, and it is only applied when the layout has a title
        // view and the string is non-empty.
        String avatarDisplayName = getResources().getString(avatarMode ? R.string.main_tab_text_avatar_sng : R.string.main_tab_text_avatar_art_sng);
        if (titleView != null && !TextUtils.isEmpty(avatarDisplayName)) {
            titleView.setText(avatarDisplayName);
        }

        // The toolbar is hidden in avatar mode.
        view.findViewById(R.id.pose_list_tool_bar).setVisibility(avatarMode ? View.GONE : View.VISIBLE);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Template cells take one span; title rows and the popular row take the full row
                // of spanCount spans.
                PoseListItem info = poseItems.get(position);
                if (info instanceof PoseItem) {
                    return 1;
                } else {
                    return spanCount;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new PoseSpacingDecoration());

        int screenWith = AvatarUtils.getScreenWidth(getContext());
        int margin = getResources().getDimensionPixelSize(R.dimen.ap_pose_list_margin_den);
        // The row has spanCount cells and spanCount + 1 margins; with a 1080 px screen, a 30 px
        // margin and 3 columns this gives (1080 - 120) / 3 = 320 px.
        itemSize = (screenWith - margin * (spanCount + 1)) / spanCount;

        // The create-art button exists only in artist mode and opens the artist templates gallery
        // when the activity is still attached.
        View createMyArtView = view.findViewById(R.id.avatar_create_my_art_ll);
        if (avatarMode) {
            createMyArtView.setVisibility(View.GONE);
        } else {
            createMyArtView.setVisibility(View.VISIBLE);
            createMyArtView.setOnClickListener(v -> {
                Activity activity = getActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity, APArtistTemplatesGalleryActivity.class);
                    activity.startActivity(intent);
                }
            });
        }

        // The initial load is started through AvatarLoader with a callback that holds this
        // fragment.
        new AvatarLoader(new PoseListCallback(this)).load();

        ImageView maleView = (ImageView) view.findViewById(R.id.iv_gender_male);
        ImageView femaleView = (ImageView) view.findViewById(R.id.iv_gender_female);

        // The gender buttons open avatar creation for the chosen gender.
        maleView.setOnClickListener(v -> AvatarLauncher.openMaleCreate(getActivity()));
        femaleView.setOnClickListener(v -> AvatarLauncher.openFemaleCreate(getActivity()));

        freeTrialView.setOnClickListener(new FreeTrialClickListener(this));

        // The coin button is throttled against fast double taps, logs the title-bar click to both
        // analytics services and then opens the task-center dialog.
        coinView.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) {
                return;
            }
            String[] params = {"Type", "CoinCenter"};
            AvatarUtils.logFlurryEventPairs("App_TitleBar_Btn_Clicked", params);
            AvatarUtils.logAnalyticsEventPairs("App_TitleBar_Btn_Clicked", params);
            new PromptDialog(getContext(), true).showTaskCenter(getActivity(), false);
        });
        return view;
    }

    /**
     * Cancels any running load with interruption and starts a fresh one that carries the current
     * avatarEdited flag; showLoading decides whether the host's loading dialog appears.
     */
    public final void loadPoseList(boolean showLoading) {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadPoseTask(showLoading, true);
        loadTask.execute(avatarEdited);
    }

    /**
     * Switches between the template list and the gender picker; both views are null-checked
     * because they exist only after onCreateView.
     */
    public final void setListVisible(boolean listVisible) {
        if (listVisible) {
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            if (genderView != null) {
                genderView.setVisibility(View.GONE);
            }
        } else {
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }

            if (genderView != null) {
                genderView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adds spacing around template cells only; title and popular rows get no offsets from this
     * decoration.
     */
    public class PoseSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);
            int spanCount = AvatarPoseListFragment.this.spanCount;
            int viewType = parent.getAdapter().getItemViewType(position);
            Resources resources = getContext().getResources();
            if (PoseAdapter.VIEW_TYPE_ITEM == viewType) {
                // Walks back from the cell to the nearest title row so that the row and column can
                // be counted from the start of the cell's own group.
                int groupStart = position - 1;
                boolean foundTitle = false;
                while (groupStart >= 0) {
                    viewType = parent.getAdapter().getItemViewType(groupStart);
                    if (PoseAdapter.VIEW_TYPE_TITLE == viewType) {
                        foundTitle = true;
                        break;
                    }
                    groupStart--;
                }
                // Turns the adapter position into an index inside the group; with a title at 4 and
                // a cell at 9 the index is 9 - 4 - 1 = 4. With no title before the cell, the
                // adapter position is used as it is.
                position = groupStart >= 0 ? position - groupStart - 1 : position;
                // Cells in the group's first row get no top gap below a title, or the tab margin
                // when no title was found; later rows get the divider padding.
                if (position < spanCount) {
                    if (foundTitle) {
                        outRect.top = 0;
                    } else {
                        outRect.top = (int) resources.getDimension(R.dimen.ap_pose_list_margin_tab_den); // 第一个分组
                    }
                } else {
                    outRect.top = (int) resources.getDimension(R.dimen.ap_pose_list_divide_padding_den);
                }

                int col = position % spanCount;

                int divideWidth = resources.getDimensionPixelSize(R.dimen.ap_pose_list_margin_den);

                // Splits the margin so every column gets the same total inset: with a 30 px margin
                // and 3 columns, column 0 gets 30/10, column 1 gets 20/20 and column 2 gets 10/30
                // (left/right).
                outRect.left = divideWidth - col * divideWidth / spanCount;
                outRect.right = (col + 1) * divideWidth / spanCount;
                outRect.bottom = 0;
            }
        }
    }

    /**
     * Message handler for finished downloads.
     */
    @SuppressLint("HandlerLeak")
    public class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages with what == 1 carrying an ImageDownloadResult are handled; they
            // rebind the cell at the result's position so it can load the downloaded image.
            if (msg.what == 1) {
                Object object = msg.obj;
                String name = "RefreshHandler ================> object " + object;
                if (object instanceof ImageDownloadResult) {
                    ImageDownloadResult operationResultInfo = (ImageDownloadResult) object;
                    String artistMaterialResourceId = operationResultInfo.resourceId;
                    int position = operationResultInfo.position;
                    adapter.notifyItemChanged(position);
                }
            }
        }
    }

    /**
     * 加载表情列表
     */
    public class LoadPoseTask extends AsyncTask<Boolean, Void, ArrayList<ArrayList<PoseListItem>>> {

        public boolean showLoading;

        public LoadPoseTask(boolean showLoading, boolean b) {
            this.showLoading = showLoading;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is shown only when requested and only when the host activity
            // implements DialogHost.
            if (showLoading) {
                Activity activity = getActivity();
                if (activity instanceof DialogHost) {
                    ((DialogHost) activity).showLoading("");
                }
            }
        }

        @Override
        public ArrayList<ArrayList<PoseListItem>> doInBackground(Boolean... params) {

            boolean avatarMode = AvatarPoseListFragment.this.avatarMode;
            // The edit flag comes from the execute argument, not from the field, so each task
            // keeps the value it was started with.
            boolean avatarEdited = params[0];
            // 更新"上次同步头像列表时间的时间戳"
            AvatarUtils.lastTimestamp = System.currentTimeMillis();

            ArrayList<ArrayList<PoseListItem>> arrayLists = new ArrayList<>();
            ExtraConfig emojiListInfo = null;
            // Avatar mode and artist mode use separate repository caches and separate default
            // files; when a cache is empty, the default file is loaded and stored back into the
            // repository so later loads reuse it.
            if (avatarMode) {
                AvatarRepository repository = AvatarRepository.getInstance();
                // 读取缓存
                emojiListInfo = repository.getAvatarListInfo();
                if (emojiListInfo == null) {
                    emojiListInfo = AvatarConfigLoader.loadExtraConfig("avatar_template_list_default.yaml");
                    AvatarRepository.getInstance().resetAvatarListInfo(emojiListInfo);
                }
            } else {
                AvatarRepository repository = AvatarRepository.getInstance();
                // 读取缓存
                emojiListInfo = repository.getArtistListInfo();
                if (emojiListInfo == null) {
                    emojiListInfo = AvatarConfigLoader.loadExtraConfig("artist_template_list_default.yaml");
                    AvatarRepository.getInstance().resetArtistListInfo(emojiListInfo);
                }
            }

            // When no config could be loaded, the task returns an empty list, and onPostExecute
            // then leaves the current list unchanged.
            if (emojiListInfo == null) {
                String name = "==========================> getEmojiListUIData +++++++++++++++ emojiListInfo " + emojiListInfo;
            } else {
                // The stored gender selects which per-gender template list each group contributes.
                String gender = AvatarRepository.getInstance().getGender();
                EmojiGroupData emojiGroupData = emojiListInfo.groupData;
                if (emojiGroupData != null) {
                    List<EmojiGroup> emojiGroups = emojiGroupData.groups;
                    if (emojiGroups != null) {
                        // Each non-null group with a non-empty name yields exactly one inner list,
                        // headed by its title row even if it has no templates.
                        for (EmojiGroup emojiGroup : emojiGroups) {
                            if (emojiGroup == null) {
                                continue;
                            }
                            ArrayList<PoseListItem> items = new ArrayList<>();
                            String emojiName = emojiGroup.name;
                            if (TextUtils.isEmpty(emojiName)) {
                                continue;
                            }
                            // Each group is listed under its own title row.
                            items.add(new PoseGroupItem(emojiName, null, emojiName));
                            // The group named "Popular" does not use the emoji lists; it becomes
                            // one horizontal row built from the gender list for the current
                            // gender.
                            if ("Popular".equals(emojiName)) {
                                List<GenderItem> emojiID = AvatarConfigLoader.loadGenderList(gender);
                                PopularTemplateItem genderItem = new PopularTemplateItem(emojiID);
                                items.add(genderItem);
                            } else {

                                EmojiList emojiList = null;
                                // Only "boy" and "male" select the boys' list; any other value,
                                // including null, selects the girls' list.
                                if ("boy".equals(gender) || "male".equals(gender)) {
                                    emojiList = emojiGroup.boys.emojiList;           // 小男孩
                                } else {
                                    emojiList = emojiGroup.girls.emojiList;          // 小女孩
                                }

                                if (emojiList != null) {
                                    List<EmojiItem> emojis = emojiList.items;
                                    if (emojis != null) {
                                        for (EmojiItem emojiItem : emojis) {
                                            if (emojiItem == null) {
                                                continue;
                                            }
                                            String imagePath = emojiItem.file;
                                            String artistTagType = emojiItem.artistTagType;
                                            // Null entries and entries without a file path are
                                            // skipped, so a group can end up with only its title
                                            // row.
                                            if (TextUtils.isEmpty(imagePath)) {
                                                continue;
                                            }
                                            PoseItem item = new PoseItem(imagePath, artistTagType, avatarEdited, emojiName, emojiName);
                                            items.add(item);
                                        }
                                    }
                                }
                            }
                            // One inner list per named group, in config order; the inner lists are
                            // concatenated for display in onPostExecute.
                            arrayLists.add(items);
                        }
                    }
                }

                long now = System.currentTimeMillis();

            }

            // The grouped lists are handed to AvatarSaver before they are returned to the UI
            // thread.
            AvatarSaver.getInstance().submitItems(arrayLists, avatarMode, false);

            return arrayLists;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            Activity activity = getActivity();
            if (activity instanceof DialogHost) {
                ((DialogHost) activity).hideLoading();
            }
        }

        @Override
        public void onPostExecute(ArrayList<ArrayList<PoseListItem>> arrayLists) {
            super.onPostExecute(arrayLists);

            String name = "AvatarPoseListFragment LoadPoseInfoTask onPostExecute ===> arrayLists: " + arrayLists;

            if (arrayLists != null && arrayLists.size() > 0) {
                // All groups are shown, one after the other.
                ArrayList<PoseListItem> datas = new ArrayList<>();
                for (ArrayList<PoseListItem> group : arrayLists) {
                    datas.addAll(group);
                }
                // The flattened list replaces poseItems as a whole; positions from the previous
                // list are not valid after this.
                AvatarPoseListFragment.this.poseItems = datas;
                // The adapter is created on the first successful load and only notified on later
                // loads.
                if (adapter == null) {
                    adapter = new PoseAdapter();
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            // The progress dialog is closed whether or not any group was found.
            Activity activity = getActivity();
            if (activity instanceof DialogHost) {
                ((DialogHost) activity).hideLoading();
            }
        }
    }

    /**
     * Turns poseItems into title, template and popular-row views; every method indexes poseItems
     * directly, so it must be non-null whenever getItemCount is non-zero.
     */
    public class PoseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View types: 0 for group titles, 1 for template cells, 2 for the popular row, 3 for the
         * empty view.
         */
        private static final int VIEW_TYPE_TITLE = 0;
        private static final int VIEW_TYPE_ITEM = 1;
        private static final int VIEW_TYPE_POPULARLIST = 2;
        private static final int VIEW_TYPE_EMPTY = 3;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_TITLE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ap_artist_list_item_group_lut, parent, false);
                GroupViewHolder holder = new GroupViewHolder(view);
                return holder;
            } else if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ap_artist_list_item_lut, parent, false);
                // The click listener is set once per created view and looks up the item by the
                // view's current layout position, so recycled views act on the item they currently
                // show.
                view.setOnClickListener(v -> {

                    // 点击事件
                    int childLayoutPosition = recyclerView.getChildLayoutPosition(v);
                    // Only template cells get this listener, so the item at the position is cast
                    // to PoseItem.
                    PoseItem item = (PoseItem) poseItems.get(childLayoutPosition);
                    String urlString = item.getImageUrl();
                    String tagType = item.tagType;

                    // The host activity is cast to DialogHost, so it must implement that
                    // interface.
                    DialogHost activity = (DialogHost) getActivity();

                    // The action run on an allowed tap: in avatar mode it returns the image URL to
                    // the calling activity and finishes it; otherwise it opens the share dialog
                    // for the URL.
                    Runnable action = () -> {
                        if (avatarMode) {
                            // 头像模式
                            if (activity != null) {
                                Intent intent = new Intent();
                                intent.putExtra("intent_key_image_url", urlString);
                                // A tag type of exactly "100" marks the returned URL as a face URL
                                // in the result intent.
                                boolean isFaceUrl = !TextUtils.isEmpty(tagType) && tagType.equals("100");
                                intent.putExtra("intent_key_is_face_url", isFaceUrl);
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            }
                        } else {
                            new PromptDialog(activity, true).showAvatarShareDialog(activity, urlString, false);
                        }
                    };

                    // Gating applies only to non-pro users and only when the tag type is set and
                    // is not "0"; pro users and untagged items run the action at once.
                    if (!TextUtils.isEmpty(tagType) && !tagType.equals("0") && !isProUser) {

                        // Tag type "1" ignores the tap.
                        if ("1".equals(tagType)) {
                            return;
                        } else if ("2".equals(tagType)) {
                            // Tag type "2" shows a rewarded ad whose reward runs the action, but
                            // only when the host is an AdHost and its ad is ready; otherwise the
                            // tap does nothing. If the host is not an AdHost, control falls
                            // through to run the action directly.
                            if (activity instanceof AdHost) {
                                AdHost adHost = (AdHost) activity;
                                Runnable startRewardRunnable = () -> AvatarUtils.showVideoErrorDialog(activity);

                                if (adHost.adReady) {
                                    adHost.showRewardedAd(action, startRewardRunnable, false);
                                }
                                return;
                            }
                        } else if ("3".equals(tagType)) {
                            // Tag type "3" opens the subscription screen instead of the action.
                            PhotoEditUtils.openSubscribe(getActivity(), 2, "PoseListItemClick");
                            return;
                        } else {
                            // Any other tag type ignores the tap.
                            return;
                        }
                    }

                    action.run();
                });

                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                // Cells are square, sized from itemSize; the inflated view's layout params are
                // assumed to be GridLayoutManager.LayoutParams.
                layoutParams.width = layoutParams.height = itemSize;
                view.setLayoutParams(layoutParams);

                ItemViewHolder holder = new ItemViewHolder(view);
                return holder;
            } else if (viewType == VIEW_TYPE_POPULARLIST) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ap_artist_list_item_header_lut, parent, false);
                TemplateRowViewHolder holder = new TemplateRowViewHolder(view);
                return holder;
            } else if (viewType == VIEW_TYPE_EMPTY) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ap_artist_list_rencent_empty_lut, parent, false);
                EmptyViewHolder holder = new EmptyViewHolder(view);
                return holder;
            } else {
                return null;
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof GroupViewHolder) {
                PoseGroupItem item = (PoseGroupItem) poseItems.get(position);
                GroupViewHolder groupViewHolder = (GroupViewHolder) holder;

                String title = item.getTitle();
                String subtitle = item.getSubtitle();

                groupViewHolder.titleView.setText(title);
                TextView subtitleView = groupViewHolder.subtitleView;
                // An empty subtitle hides the subtitle view; a non-empty one shows it and also
                // logs a paid-emoji show event to both analytics services.
                if (TextUtils.isEmpty(subtitle)) {
                    subtitleView.setVisibility(View.GONE);
                } else {
                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setText(subtitle);
                }

                if (!TextUtils.isEmpty(subtitle)) {
                    String[] paramsFlurry = new String[0];
                    String eventName = "APT_Pose_List_PaidEmoji_Show";
                    AvatarUtils.logFlurryEventPairs(eventName, paramsFlurry);
                    AvatarUtils.logAnalyticsEventPairs(eventName, paramsFlurry);
                }

                String assert_ = item.getAssert_();
                // A title row must carry a non-empty assert value, or binding throws.
                if (TextUtils.isEmpty(assert_)) {
                    throw new NullPointerException();
                }

            } else if (holder instanceof ItemViewHolder) {
                PoseItem itemInfo = (PoseItem) poseItems.get(position);
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                ImageView itemImageView = itemViewHolder.imageView;
                ImageView itemLoadingView = itemViewHolder.loadingView;
                // The loading indicator is shown on every bind and hidden only when Glide delivers
                // an image, so it stays visible after a failed load or while a download is
                // pending.
                itemLoadingView.setVisibility(View.VISIBLE);
                String artistTagType = itemInfo.tagType;
                AppCompatImageView itemDownIcon = itemViewHolder.tagIconView;

                // Tag icons are drawn only for non-pro users: "2" shows the reward-video tag and
                // "3" shows the pro tag; an empty tag, "0" or pro status hides the icon.
                if (!TextUtils.isEmpty(artistTagType) && !artistTagType.equals("0") && !isProUser) {

                    if ("2".equals(artistTagType)) {
                        itemDownIcon.setVisibility(View.VISIBLE);
                        itemDownIcon.setImageResource(R.drawable.tag_reward_video_dle);
                    } else if ("3".equals(artistTagType)) {
                        itemDownIcon.setVisibility(View.VISIBLE);
                        itemDownIcon.setImageResource(R.drawable.tag_pro_dle);
                    }
                } else {
                    itemDownIcon.setVisibility(View.GONE);
                }

                String imageCachePath = itemInfo.getCachePath();
                String name = "AvatarPoseListFragment onBindViewHolder ==================> Cache imageCachePath "
                        + imageCachePath + " position " + position + " itemImageView " + itemImageView
                        + " artistTagType " + artistTagType;

                String filePath = itemInfo.downloadUrl;

                TextView labelView = itemViewHolder.labelView;
                labelView.setText("");
                labelView.setVisibility(View.GONE);

                // The image source is chosen in order: a remote image URL first, then a local
                // cache path, and otherwise a download of downloadUrl.
                String imageUrl = itemInfo.getImageUrl();
                if (!TextUtils.isEmpty(imageUrl)) {
                    // 加载网络在线图片
                    boolean isGif = AvatarUtils.isGifFile(imageUrl);
                    RequestBuilder<Drawable> requestGlide;
                    // Both callbacks return false, so Glide still applies its own result or error
                    // drawable to the view after the listener runs.
                    RequestListener<Drawable> drawableRequestListener = new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            itemLoadingView.setVisibility(View.GONE);
                            return false;
                        }
                    };

                    // Remote GIFs get a placeholder and error drawable and bypass both the disk
                    // and the memory cache; other remote images are cached on disk for both source
                    // and result.
                    if (isGif) {
                        ImageRequestBuilder beforeOpt = AvatarUtils.getRequestManagerForContext(itemImageView.getContext())
                            .load(imageUrl);
                        requestGlide = (RequestBuilder<Drawable>) beforeOpt
                            .listener(drawableRequestListener)
                            .placeholder(R.drawable.loading_corner_bg_spe)
                            .error(R.drawable.loading_corner_bg_spe)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            ;
                    } else {
                        ImageRequestBuilder beforeOpt = AvatarUtils.getRequestManagerForContext(itemImageView.getContext()).load(imageUrl);
                        requestGlide = (RequestBuilder<Drawable>) beforeOpt
                            .listener(drawableRequestListener)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                        ;
                    }
                    // Glide replaces any earlier request on this view, so a recycled cell does not
                    // receive its old image.
                    requestGlide.into(itemImageView);

                } else {
                    // 加载本地图片
                    if (!TextUtils.isEmpty(imageCachePath)) {
                        String useImageCachePath = imageCachePath;
                        // When the cache path does not contain the download file's name without
                        // its extension, the path is looked up again from the download file before
                        // loading.
                        boolean contains = imageCachePath.contains(AvatarFileUtils.stripExtension(filePath));
                        if (!contains) {
                            useImageCachePath = AvatarFileUtils.findExistingFile(filePath);
                        }

                        // Local GIFs also get the placeholder and error drawable; both local cases
                        // use the full disk cache strategy applied below.
                        boolean isGif = AvatarUtils.isGifFile(useImageCachePath);
                        RequestListener<Drawable> drawableRequestListener = new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                itemLoadingView.setVisibility(View.GONE);
                                return false;
                            }
                        };
                        ImageRequestBuilder requestGlide;

                        if (isGif) {
                            requestGlide = AvatarUtils.getRequestManagerForContext(itemImageView.getContext())
                                .load(useImageCachePath)
                                .listener(drawableRequestListener)
                                .placeholder(R.drawable.loading_corner_bg_spe)
                                .error(R.drawable.loading_corner_bg_spe)
                            ;
                        } else {
                            requestGlide = AvatarUtils.getRequestManagerForContext(itemImageView.getContext()).load(useImageCachePath)
                                .listener(drawableRequestListener);
                        }

                        requestGlide
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(itemImageView);
                    } else {
                        // The view is cleared first so a recycled cell does not keep another
                        // item's image while the download runs.
                        itemImageView.setImageBitmap(null);
                        if (!TextUtils.isEmpty(filePath)) {
                            // 发起下载任务
                            getActivity();
                            // The adapter position goes with the download, so the result can
                            // rebind the same cell later.
                            ImageDownloadTask gifDownloadTask = new ImageDownloadTask(filePath, position,
                                                                                         true, new DownloadCallback() {
                                @Override
                                public void onResult(DownloadResult downloadResult) {

                                    // A null result is ignored and the cell keeps showing its
                                    // loading indicator.
                                    if (downloadResult == null) {
                                        return;
                                    }

                                    boolean isGifResult = ((ImageDownloadResult) downloadResult).filePath.contains("emoji_default_b_555");
                                    String container = "AvatarPoseListFragment ^^^^^^^^^^onOperationSuccess^^^^^^^^^^^^^^ 222222 "
                                            + "operationResultInfo " + downloadResult;

                                    // Results that arrive after the fragment has left its activity
                                    // are dropped; otherwise they are posted to RefreshHandler,
                                    // which notifies the adapter.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    refreshHandler.obtainMessage(1, downloadResult).sendToTarget();
                                }
                            });
                            // The same default request options serve as both the main and the
                            // fallback options.
                            gifDownloadTask.requestOptions = DefaultRequestOptions.DEFAULT_OPTIONS;
                            gifDownloadTask.fallbackOptions = DefaultRequestOptions.DEFAULT_OPTIONS;

                            // Avatar mode sets the download's priority to 3; in artist mode it is
                            // left at the task's default.
                            if (avatarMode) {
                                gifDownloadTask.priority = 3;
                            }
                            AvatarSaver.getInstance().enqueue(gifDownloadTask);
                        }
                    }
                }
            } else if (holder instanceof TemplateRowViewHolder) {
                TemplateRowViewHolder templateRow = (TemplateRowViewHolder) holder;
                PopularTemplateItem popularTemplateItem = (PopularTemplateItem) poseItems.get(position);
                List<GenderItem> list = popularTemplateItem.items;
                TemplateRowViewHolder.TemplateRowAdapter adapter = templateRow.rowAdapter;
                // The nested adapter is created once per row holder and then reused, with only its
                // list swapped and notified on later binds.
                if (adapter == null) {
                    adapter = templateRow.rowAdapter = templateRow.new TemplateRowAdapter(list);
                    templateRow.rowRecycler.setAdapter(adapter);
                } else {
                    adapter.items = list;
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public int getItemCount() {
            // No rows are shown until the first load sets poseItems.
            return poseItems == null ? 0 : poseItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Any item that is neither a title nor a popular row is treated as a template cell,
            // which the bind and click code cast to PoseItem.
            PoseListItem item = poseItems.get(position);
            if (item instanceof PoseGroupItem) {
                return VIEW_TYPE_TITLE;
            } else if (item instanceof PopularTemplateItem) {
                return VIEW_TYPE_POPULARLIST;
            } else {
                return VIEW_TYPE_ITEM;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // All four events go to the same listener, which is unregistered in onDestroy, so it stays
        // active across view recreation while the fragment lives.
        EventBus.register("avatar_paint_create_avatar_success", eventListener) ;
        EventBus.register("paint_save_success", eventListener) ;
        EventBus.register("avatar_paint_avatar_changed", eventListener) ;

        // 监听订阅状态变化
        EventBus.register("billing_pro_user_status_changed", eventListener) ;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(eventListener);
    }

    /**
     * Translates the event name into a numeric case, then handles it; unknown names map to -1 and
     * are ignored.
     */
    public EventListener eventListener = (event, params) -> {
        int eventType;

        switch (event) {
            case "paint_save_success":
                eventType = 2;
                break;
            case "avatar_paint_avatar_changed":
                eventType = 1;
                break;
            case "billing_pro_user_status_changed":
                eventType = 3;
                break;
            case "avatar_paint_create_avatar_success":
                eventType = 0;
                break;
            default:
                eventType = -1;
                break;
        }

        switch (eventType) {
            case 0: {
                // A null params bundle counts as false for both flags; either flag being true
                // marks the list as edited.
                boolean editMode = (params != null) && params
                    .getBoolean("key_avatar_edit_mode", false);
                boolean hasEdited = (params != null) && params
                    .getBoolean("key_avatar_has_edited", false);
                boolean edited = editMode || hasEdited;
                // The reload runs only while the fragment is attached; it shows the list instead
                // of the gender picker and reloads without the loading dialog.
                if (isAdded()) {
                    avatarEdited = edited;
                    setListVisible(true);
                    loadPoseList(false);
                }
                break;
            }
            case 1: {
                // An avatar change restarts loading with the edited flag false, then also rebinds
                // the current rows right away, before the new list arrives.
                if (loadTask != null) {
                    loadTask.cancel(true);
                }
                loadTask = new LoadPoseTask(false, false);
                loadTask.execute(false);

                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(this::refreshAdapter);
                break;
            }
            // A saved painting only rebinds the current rows; the list itself is not reloaded.
            case 2: {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(this::refreshAdapter);
                break;
            }
            case 3: {
                // The pro status is re-read, the title-bar buttons follow it, and then all rows
                // are rebound so tag icons and tap gating use the new status.
                isProUser = ConfigManager.getInstance().isProUser();

                if (isProUser) {
                    if (coinView != null) {
                        coinView.setVisibility(View.GONE);
                    }

                    if (freeTrialView != null) {
                        freeTrialView.setVisibility(View.GONE);
                    }
                } else {
                    if (coinView != null) {
                        coinView.setVisibility(View.VISIBLE);
                    }

                    if (freeTrialView != null) {
                        freeTrialView.setVisibility(View.VISIBLE);
                    }
                }

                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(this::refreshAdapter);
                break;
            }
            default:
                break;
        }

    };

    /**
     * Rebinds every row without changing poseItems; does nothing before the adapter has been
     * created by the first successful load.
     */
    public void refreshAdapter() {
        RecyclerView.Adapter adapter = this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
