/*
 * Shows the media library screen: a grid of subjects grouped under course-path headers, followed
 * by an optional block of external resource tiles. Once the view exists, a cursor loader delivers
 * subject rows to onLoadFinished. That method reads the path table twice, once for per-path
 * completion figures and once for header sections, then wraps AdapterParcours in
 * SectionedGridRecyclerViewAdapter. The wrapper inserts a full-width header before each path's run
 * of rows and translates grid positions back to cursor positions for the inner adapter.
 * AdapterParcours binds cursor rows as subject tiles and positions past the cursor's end as
 * service tiles, taken from the service list decoded in onCreate; scroll state is saved with the
 * instance state and reapplied after each new adapter is set.
 */
package com.draledex.lib.ui.mediastore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.data.MediathequeServicesList;
import com.draledex.lib.data.Service;
import com.draledex.lib.data.provider.Matiere;
import com.draledex.lib.data.provider.Parcours;
import com.draledex.lib.ui.mediastore.elephorm.ElephormActivity;
import com.draledex.lib.ui.widget.tooltip.Tooltip;
import com.studilib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;

public class MatiereListFragment extends MyAbstractFragment implements LoaderManager.LoaderCallbacks<Cursor> {

  private static final String Parcours_TITLE = "Médiathèque";
  private static final String BUNDLE_ARG_SCROLL_POSITION = "BUNDLE_ARG_SCROLL_POSITION";
  /**
   * Distinct subject names, appended in the order their rows are first bound; the list lives as
   * long as the fragment and grows as the user scrolls.
   */
  private final ArrayList<String> mMatiereList = new ArrayList<>();
  private View mView;
  private RecyclerView mRecyclerView;
  /**
   * Layout-manager state read from the saved bundle in onCreateView and written in
   * onSaveInstanceState; onLoadFinished applies it once the adapter is installed.
   */
  private Parcelable mRecyclerState;
  /**
   * Decoded from shared preferences in onCreate and may be null; its service count decides both
   * the extra header section and how many tiles follow the subjects.
   */
  private MediathequeServicesList mMediathequeServices;
  private boolean mHasScholarVox;
  /**
   * Dialog shown while a service link is being fetched, held here so onDestroy can dismiss it if
   * the fragment goes away before the request finishes.
   */
  private ProgressDialog mLinkProgressDialog;

  public MatiereListFragment() {
  }

  public static MatiereListFragment newInstance() {
    return new MatiereListFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Gson gson = new Gson();
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
    // Gson returns null for the empty default string, so a missing preference leaves the list
    // null; setHeaderSection and getItemCount check for that, and onBindViewHolder then never
    // reaches a service index.
    mMediathequeServices = gson.fromJson(sp.getString("mediatheque_service", ""), MediathequeServicesList.class);
  }

  @Override
  public void onAttach(@NonNull Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDestroy() {
    // Dismissing here keeps the link-fetch dialog from outliving the fragment's window.
    if (mLinkProgressDialog != null && mLinkProgressDialog.isShowing()) {
      mLinkProgressDialog.dismiss();
    }
    super.onDestroy();
  }

  @Override
  public String getPageNameForAnalytics() {
    return getResources().getString(R.string.GA_SCREEN_COURSE_LIST);
  }

  @Override
  public void getAllViews(View v) {

  }

  @Override
  protected String getTitle() {
    return Parcours_TITLE;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    mView = inflater.inflate(R.layout.mediastore_modules_list_fragment, container, false);
    if (savedInstanceState != null) {
      // Only the saved state is read here; applying it has to wait until onLoadFinished has given
      // the list an adapter with items.
      mRecyclerState = savedInstanceState.getParcelable(BUNDLE_ARG_SCROLL_POSITION);
    }
    return mView;
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    // Relies on onViewCreated having run, since mRecyclerView is assigned there.
    mRecyclerState = mRecyclerView.getLayoutManager().onSaveInstanceState();
    outState.putParcelable(BUNDLE_ARG_SCROLL_POSITION, mRecyclerState);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

    super.onViewCreated(view, savedInstanceState);
    // set number of columns in GridLayout according to the size of device
    int numberOfColumns = 3;
    // Three columns is the default for any device_size value not tested below; "small" gives one
    // column, "small-land" and "medium" give two.
    String deviceSize = getResources().getString(R.string.device_size);
    if ("small".equals(deviceSize)) {
      numberOfColumns = 1;
    } else if ("small-land".equals(deviceSize)) {
      numberOfColumns = 2;
    } else if ("medium".equals(deviceSize)) {
      numberOfColumns = 2;
    }

    // The layout manager must be set before the loader starts, because the sectioned adapter's
    // constructor casts it to GridLayoutManager to install its span lookup.
    GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, numberOfColumns);
    mRecyclerView = mView.findViewById(R.id.recycler_view_parcours);
    mRecyclerView.setHasFixedSize(true);
    mRecyclerView.setLayoutManager(gridLayoutManager);
    // Starts or reconnects the loader; its cursor arrives in onLoadFinished, which builds both
    // adapters.
    LoaderManager.getInstance(this).initLoader(2, null, this);
  }

  @Override//called by LoaderManager
  public Loader<Cursor> onCreateLoader(int arg1, Bundle arg2) {

    // Rows are sorted by matiere_champ_1, then path id, then optional flag, then order. Header
    // placement in setHeaderSection counts rows per path, so each path's subjects must come out
    // contiguous and in the same sequence as the path query sorts the paths.
    return Matiere.Matieres.getMatiereCursorLoaderFromParent(getActivity(), null, null, null, null, "matiere_champ_1 ASC, matiere_parcours_id ASC, matiere_optional ASC, matiere_order ASC");
  }

  @Override
  public void isConnected() {
  }

  @Override
  public void notConnected() {
  }

  @Override// called when data has been loaded by the loader
  public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {

    cursor.moveToFirst();
    // Map from path _id to a two-entry list of subject count and completion, read by the header
    // binder for its percentage.
    HashMap<String, List<String>> map = generateHashMapByParcours();
    AdapterParcours mAdapterParcours = new AdapterParcours(this.getActivity(), cursor, map);
    List<SectionedGridRecyclerViewAdapter.Section> sections = setHeaderSection();
    // The array only types the toArray call; since it has exactly the list's size, toArray fills
    // it directly.
    SectionedGridRecyclerViewAdapter.Section[] dummy = new SectionedGridRecyclerViewAdapter.Section[sections.size()];
    // The wrapper gets the header layout with its title and info view ids, the subject adapter,
    // and the recycler view so it can set the span lookup on the grid layout manager.
    SectionedGridRecyclerViewAdapter mSectionedAdapter = new SectionedGridRecyclerViewAdapter(this.getActivity(), R.layout.cellule_adapter_mediastore_header_parcours_constraint, R.id.section_parcours_title, R.id.section_parcours_info, mRecyclerView, map, mAdapterParcours);
    mSectionedAdapter.setSections(sections.toArray(dummy));
    mRecyclerView.setAdapter(mSectionedAdapter);

    // restore last state saved on onSaveInstanceState, like the scroll position
    if (mRecyclerState != null) {
      // Applied after setAdapter so the restored scroll offset refers to the rebuilt list; the
      // same saved state is reapplied on every later load.
      mRecyclerView.getLayoutManager().onRestoreInstanceState(mRecyclerState);
    }
  }

  /**
   * Builds one header per path row, each placed at the count of subject rows before it: for paths
   * with 4 and 6 subjects the headers get firstPosition 0 and 4, and the service header, when
   * present, goes at 10.
   */
  private List<SectionedGridRecyclerViewAdapter.Section> setHeaderSection() {

    final Cursor mCursor = this.getActivity().getContentResolver().query(Parcours.ParcoursM.CONTENT_URI, null, null, null, "parcours_champ_2 ASC, _id ASC");
    List<SectionedGridRecyclerViewAdapter.Section> sections = new ArrayList<>();
    int count = 0;
    if (mCursor != null && mCursor.getCount() != 0) {
      while (mCursor.moveToNext()) {
        //On récupère le parcours que je veux afficher
        Parcours.ParcoursM.getParcoursFromCursor(mCursor);
        String dbId = mCursor.getString(mCursor.getColumnIndex("_id"));
        String title = mCursor.getString(mCursor.getColumnIndex("parcours_promo")) + " - " + mCursor.getString(mCursor.getColumnIndex("parcours_title"));
        // These counts are read as text and parsed with Integer.valueOf, so a non-numeric value
        // throws NumberFormatException.
        int numberMatieres = Integer.valueOf(mCursor.getString(mCursor.getColumnIndex("parcours_number_matieres")));
        int numberModules = Integer.valueOf(mCursor.getString(mCursor.getColumnIndex("parcours_number_modules")));
        int number_fav = mCursor.getInt(mCursor.getColumnIndex("parcours_nb_fav"));
        Log.d("parcours_me", numberMatieres + " " + numberModules + " " + number_fav);
        //On crée une cellule header
        sections.add(new SectionedGridRecyclerViewAdapter.Section(dbId, count, title, numberMatieres, numberModules, number_fav));
        // The running total becomes the next header's firstPosition, in base-adapter coordinates
        // before any headers are inserted.
        count += numberMatieres;
      }
    }
    if (mCursor != null) {
      mCursor.close();
    }
    if (mMediathequeServices != null && mMediathequeServices.getServicesCount() > 0) {
      // The empty id makes the header binder hide the percentage, and -1 modules makes Section
      // leave its info text empty.
      sections.add(new SectionedGridRecyclerViewAdapter.Section("", count, "Ressources Complémentaires", 0, -1, 0));
    }

    return sections;
  }

  @Override
  public void onLoaderReset(Loader<Cursor> arg0) {
  }

  //***********************************************************************************************/
  //* Private Methods******************************************************************************/
  private HashMap<String, List<String>> generateHashMapByParcours() {

    // Same table and ordering as setHeaderSection, queried separately to build the lookup used
    // when binding headers.
    final Cursor mCursor = this.getActivity().getContentResolver().query(Parcours.ParcoursM.CONTENT_URI, null, null, null, "parcours_champ_2 ASC, _id ASC ");
    HashMap<String, List<String>> mMapbyParcours = new HashMap<>();
    if (mCursor != null && mCursor.getCount() != 0) {
      mCursor.moveToFirst();
      // One list is reused for every row: a copy goes into the map and the list is cleared before
      // the next row, so each map entry owns its own two values.
      List<String> info = new ArrayList<>();
      do {
        info.add(mCursor.getString(mCursor.getColumnIndex("parcours_number_matieres")));
        // Completion is read as a long and stored as text, e.g. "67"; the header binder parses it
        // back with Double.valueOf.
        info.add(String.valueOf(mCursor.getLong(mCursor.getColumnIndex("parcours_completion"))));
        String ID = mCursor.getString(mCursor.getColumnIndex("_id"));
        mMapbyParcours.put(ID, new ArrayList<>(info));
        info.clear();
      } while (mCursor.moveToNext());
    }
    if (mCursor != null) {
      mCursor.close();
    }

    return mMapbyParcours;
  }

  //***********************************************************************************************/
  //* Adapter pour afficher les matières et les services********************************************/
  public class AdapterParcours extends RecyclerView.Adapter<AdapterParcours.ParcoursHolder> {

    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    private final Cursor mCursor;
    private final HashMap<String, List<String>> mMapNumberModulesbyMatiere;
    /**
     * Shared by every image load in this adapter.
     */
    private final RequestOptions requestOptions = new RequestOptions();
    private int mTitleColumnIndex;
    private int mDbIdColumnIndex;
    private int mOptionalIndex;
    private int mProgressColumnIndex;
    private int mDescColumnIndex;
    private int mNumberModulesColumnIndex;
    private int mBeginColumnIndex;
    private int mUrlImgIndex;
    private int mDurationColumnIndex;
    private int mMatiereNameColumnIndex;
    private int mMatiereIdColumnIndex;
    private int mNbFavoritesColumnIndex;
    private int mParcoursIdColumnIndex;

    /**
     * Column indices are resolved once by name so binding can read by index; a column missing from
     * the cursor leaves its index at 0, the first column.
     */
    public AdapterParcours(Context context, Cursor cursor, HashMap<String, List<String>> mapbyParcours) {
      mCursor = cursor;
      mContext = context;
      mCursor.moveToFirst();
      mMapNumberModulesbyMatiere = mapbyParcours;
      mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Loads cache both the source and the transformed image on disk, and a failed load shows the
      // default theme drawable.
      requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
      requestOptions.error(R.drawable.img_default_theme);
      for (int i = 0; i < mCursor.getColumnCount(); i++) {
        switch (mCursor.getColumnName(i)) {
          case "_id":
            mDbIdColumnIndex = i;
            break;
          case "matiere_duration":
            mDurationColumnIndex = i;
            break;
          case "matiere_id":
            mMatiereIdColumnIndex = i;
            break;
          case "matiere_title":
            mMatiereNameColumnIndex = i;
            break;
          case "matiere_progress":
            mProgressColumnIndex = i;
            break;
          case "matiere_description":
            mDescColumnIndex = i;
            break;
          case "matiere_nbr_modules":
            mNumberModulesColumnIndex = i;
            break;
          case "matiere_begining":
            mBeginColumnIndex = i;
            break;
          case "matiere_url_img":
            mUrlImgIndex = i;
            break;
          case "matiere_optional":
            mOptionalIndex = i;
            break;
          case "matiere_parcours_id":
            mParcoursIdColumnIndex = i;
            break;
          case "matiere_nb_fav":

            mNbFavoritesColumnIndex = i;
            break;
          default:
            break;
        }
      }
    }

    @NonNull
    @Override
    public ParcoursHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
      // Subject and service positions share one cell layout, so each bind path sets the widgets
      // another path may have changed on a recycled holder.
      View view = mLayoutInflater.inflate(R.layout.cellule_adapter_mediastore_matiere_large_constraint, parent, false);
      return new ParcoursHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ParcoursHolder holder, int position) {

      // Positions from the cursor count onward are service tiles: with 10 subject rows, position
      // 11 gives service index 1. Positions below the count give a negative index and go to the
      // subject binder.
      int indexInList = position - mCursor.getCount();
      if (indexInList >= 0 && mMediathequeServices.getServicesCount() > indexInList) {
        final Service s = mMediathequeServices.getServiceByIndex(indexInList);
        int code;
        // The service code is first mapped to a local number, then dispatched on; any code not
        // listed gets the generic unavailable tile.
        switch (s.mCode) {
          case "ELEPHORM":
            code = 1;
            break;
          case "SCHOLARVOX":
            code = 0;
            break;
          case "ANNALES-DCG":
            code = 2;
            break;
          case "ANNALES-DSCG":
            code = 3;
            break;
          default:
            code = -1;
            break;
        }
        switch (code) {
          case 0://ScholarVox
            bindViewForScholarVox(holder);
            break;
          case 1://Elephorm
            bindViewForElephorm(holder);
            break;
          case 2:
            bindViewForOtherService(holder, "ANNALES-DCG");
            break;
          case 3:
            bindViewForOtherService(holder, "ANNALES-DSCG");
            break;
          default:
            bindViewForNotHandledServices(holder, s);
            break;
        }
      }
      else {
        bindClassicModule(holder, position);
      }
    }

    public void bindViewForOtherService(ParcoursHolder holder, String typeOfService) {
      // When getServicesAnnales() is empty the holder is left as it was previously bound.
      if (mMediathequeServices.getServicesAnnales().size() == 0) {
        return;
      }
      // The tile's content comes from a lookup by code, not from the service at this position.
      Service s = mMediathequeServices.getServiceByCode(typeOfService);
      holder.mMatiereTitle.setText(s.mLibelle);
      // Without a thumbnail URL a fixed default image is loaded instead.
      if (s.mVignette != null && !s.mVignette.isEmpty()) {
        Glide.with(mContext)
                .load(s.mVignette)
                .transition(withCrossFade())
                .apply(requestOptions)
                .into(holder.mIvModule);
      }
      else {
        Glide.with(mContext)
                .load("https://media.example/contenus/images/vignette_defaut_scholarvox.jpg")
                .transition(withCrossFade())
                .apply(requestOptions)
                .into(holder.mIvModule);
      }

      holder.mTextViewNumberModule.setText("");
      holder.mTextViewDuration.setText("");
      holder.mRlBackground.setBackgroundColor(-15294331);
      holder.mMask.setVisibility(View.GONE);
      holder.mCompletionPercent.setVisibility(View.GONE);

      final Service service = s;
      // Tapping opens the service URL in whatever app the user picks from the system chooser.
      holder.mClicableView.setOnClickListener
              (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(service.mUrl));
                  Intent chooser = Intent.createChooser(browserIntent, "dialog title");
                  startActivity(chooser);
                }
              });
    }

    public void bindViewForScholarVox(final ParcoursHolder holder) {

      Service s = mMediathequeServices.getServiceByCode("SCHOLARVOX");

      Glide.with(mContext)
              .load(s.mVignette)
              .transition(withCrossFade())
              .apply(requestOptions)
              .into(holder.mIvModule);

      holder.mMatiereTitle.setText(R.string.online_library);
      // The info icon, favorite counters and availability marker are hidden explicitly because a
      // recycled subject holder may have shown them.
      holder.mIvInfo.setVisibility(View.GONE);
      holder.mIvInfo.setOnClickListener(null);
      holder.mIvNbFav.setVisibility(View.INVISIBLE);
      holder.mNbFavText.setVisibility(View.INVISIBLE);
      holder.mAvailability.setVisibility(View.GONE);
      holder.mTextViewNumberModule.setText("");
      holder.mTextViewDuration.setText("");
      holder.mRlBackground.setBackgroundColor(-15294331);
      holder.mCompletionPercent.setVisibility(View.GONE);
      holder.mMask.setVisibility(View.GONE);

      holder.mClicableView.setOnClickListener
              (new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                  // Runs the link request off the main thread; the progress dialog opens on tap
                  // and closes when the result comes back.
                  new AsyncTask<Void, Void, String>() {
                    ProgressDialog mProgressDialog;

                    @Override
                    protected void onPreExecute() {

                      mProgressDialog = new ProgressDialog(getActivity());
                      mProgressDialog.setTitle(getString(R.string.library));
                      mProgressDialog.setMessage(getString(R.string.chargement_en_cours));
                      mProgressDialog.show();
                      // Stored on the fragment so onDestroy can still dismiss it if the result
                      // arrives when the fragment is no longer attached.
                      mLinkProgressDialog = mProgressDialog;
                      super.onPreExecute();
                    }

                    @Override
                    protected String doInBackground(Void... arg0) {
                      HttpRequestManager requm = new HttpRequestManager();
                      // The request URL joins the LMS prefix and path string resources; the third
                      // resource string is passed through to the request manager.
                      String response = requm.sendGetRequest(mContext, getString(R.string.PREFIX_LMS_URL) + getString(R.string.LMS_SCHOLARVOX), getString(R.string.GA_TIMING_GET_SCHOLARVOX));
                      // A body starting with an ERROR key counts as failure and becomes null, so
                      // onPostExecute opens nothing.
                      if (response.startsWith("{\"ERROR\":\""))
                        return null;
                      return response;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                      super.onPostExecute(result);
                      // startActivity needs the fragment to be attached, so the link is opened
                      // only while the activity is alive; onDestroy dismisses the dialog otherwise.
                      if (getActivity() != null && !getActivity().isFinishing() &
                              isAdded()) {
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                          mProgressDialog.dismiss();
                        if (result != null) {
                          // Quote characters are removed before parsing, so a body holding a
                          // quoted string becomes a bare link.
                          Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.replace("\"", "")));
                          Intent chooser = Intent.createChooser(browserIntent, "dialog title");
                          startActivity(chooser);
                        }
                      }
                    }
                  }.execute();
                }
              });
    }

    private void bindViewForElephorm(final ParcoursHolder holder) {

      Service s = mMediathequeServices.getServiceByCode("ELEPHORM");

      Glide.with(mContext)
              .load(s.mVignette)
              .transition(withCrossFade())
              .apply(requestOptions)
              .into(holder.mIvModule);

      holder.mMatiereTitle.setText(R.string.elephorm);
      holder.mTextViewNumberModule.setText("");
      holder.mTextViewDuration.setText("");
      // Service tiles use a different fixed background color from subject tiles.
      holder.mRlBackground.setBackgroundColor(-15294331);
      holder.mCompletionPercent.setVisibility(View.GONE);
      holder.mMask.setVisibility(View.GONE);

      holder.mClicableView.setOnClickListener
              (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Opens the dedicated activity with no extras.
                  Intent intent = new Intent(MatiereListFragment.this.getActivity(), ElephormActivity.class);
                  startActivity(intent);
                }
              });
    }

    private void bindViewForNotHandledServices(ParcoursHolder holder, Service s) {
      Glide.with(mContext)
              .load(s.mVignette)
              .transition(withCrossFade())
              .apply(requestOptions)
              .into(holder.mIvModule);

      holder.mMatiereTitle.setText(s.mLibelle);
      holder.mTextViewNumberModule.setText(getString(R.string.service_via_web));
      holder.mTextViewDuration.setText("");
      holder.mCompletionPercent.setVisibility(View.GONE);

      // Unhandled services get no click action; the web-only label and the unavailable mask mark
      // them instead.
      holder.mClicableView.setOnClickListener(null);
      // Finds the same view as holder.mMask, because the holder's clickable view is its root view.
      ConstraintLayout mask = holder.mClicableView.findViewById(R.id.layout_unavailable_mask);
      mask.setVisibility(View.VISIBLE);
    }

    public void bindClassicModule(final ParcoursHolder holder, int position) {

      // Reads go through the shared cursor by moving it, so every read below must follow
      // moveToPosition; an empty cursor or a negative position binds nothing.
      if (position >= 0 && position <= mCursor.getCount() && mCursor.getCount() != 0) {

        mCursor.moveToPosition(position);

        //1) les données sont préparées
        final String matiereName = mCursor.getString(mMatiereNameColumnIndex);
        final String dbId = mCursor.getString(mDbIdColumnIndex);
        long completion = mCursor.getLong(mProgressColumnIndex);
        final String desc = mCursor.getString(mDescColumnIndex);
        final int nbrModules = mCursor.getInt(mNumberModulesColumnIndex);
        int nbFav = mCursor.getInt(mNbFavoritesColumnIndex);

        if (!mMatiereList.contains(matiereName))
          mMatiereList.add(matiereName);

        // The flag is stored as text; only "true", ignoring case, marks the subject optional and
        // adds the "OPTION : " prefix.
        boolean isOptional = Boolean.valueOf(mCursor.getString(mOptionalIndex));
        if (isOptional)
          holder.mMatiereTitle.setText("OPTION : " + matiereName);
        else holder.mMatiereTitle.setText(matiereName);

        holder.mCompletionPercent.setVisibility(View.VISIBLE);
        // Same thresholds as the path headers: 50 and above is green, 25 to 49 blue, below 25
        // grey; 30% shows blue.
        if (50 <= completion)
          holder.mCompletionPercent.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.progressionGreen, null));
        else if (25 <= completion)
          holder.mCompletionPercent.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.blue, null));
        else holder.mCompletionPercent.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.grey, null));

        holder.mRlBackground.setBackgroundColor(-16378321);
        if (nbFav > 0) {
          holder.mIvNbFav.setVisibility(View.VISIBLE);
          holder.mNbFavText.setVisibility(View.VISIBLE);
          holder.mNbFavText.setText(String.valueOf(nbFav));
        }
        else {
          holder.mIvNbFav.setVisibility(View.INVISIBLE);
          holder.mNbFavText.setVisibility(View.INVISIBLE);
        }
        holder.mCompletionPercent.setText(completion + "%");
        // The plural resource picks singular or plural wording from the count; zero modules leaves
        // the text blank.
        if (nbrModules > 0)
          holder.mTextViewNumberModule.setText(mContext.getResources().getQuantityString(R.plurals.plural_module, nbrModules, nbrModules));
        else
          holder.mTextViewNumberModule.setText("");
        int index = mMatiereList.indexOf(mCursor.getString(mMatiereNameColumnIndex));
        holder.mTextViewDuration.setText(mCursor.getString(mDurationColumnIndex));
        ConstraintLayout mask = holder.mClicableView.findViewById(R.id.layout_unavailable_mask);
        mask.setVisibility(View.GONE);
        // An empty URL, or one containing default.jpg, shows the colored background instead of a
        // picture; any other URL hides the background and loads the image.
        if (mCursor.getString(mUrlImgIndex).isEmpty() || mCursor.getString(mUrlImgIndex).contains("default.jpg")) {
          holder.mRlBackground.setVisibility(View.VISIBLE);
        }
        else {
          holder.mRlBackground.setVisibility(View.INVISIBLE);
          Glide.with(mContext)
                  .load(mCursor.getString(mUrlImgIndex))
                  .transition(withCrossFade())
                  .apply(requestOptions)
                  .into(holder.mIvModule);
        }
        holder.mMask.setVisibility(View.GONE);

        // Only subjects with modules open the module list, passing the row's _id, module count and
        // name as extras. The others show the availability marker and drop any listener left on a
        // recycled holder.
        if (nbrModules > 0) {
          holder.mAvailability.setVisibility(View.GONE);
          holder.mClicableView.setOnClickListener
                  (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      Intent intent = new Intent(MatiereListFragment.this.getActivity(), ModuleListActivity.class);
                      intent.putExtra("id_matiere", dbId);
                      intent.putExtra("nbr_module", nbrModules);
                      intent.putExtra("matiere_name", matiereName);
                      startActivity(intent);
                    }
                  });
        }
        else {
          holder.mAvailability.setVisibility(View.VISIBLE);
          holder.mClicableView.setOnClickListener(null);
        }
        // The info icon appears only for a non-empty description; tapping it shows that text in a
        // tooltip below the icon.
        if (desc != null && !desc.isEmpty()) {
          holder.mIvInfo.setVisibility(View.VISIBLE);
          holder.mIvInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              Tooltip.Builder builder = new Tooltip.Builder(v, R.style.Tooltip);
              // Set any options programmatically
              builder.setCornerRadius(10.0F).setGravity(Gravity.BOTTOM).setText(desc);
              // Display!
              builder.show();
            }
          });
        }
        else {
          holder.mIvInfo.setVisibility(View.GONE);
          holder.mIvInfo.setOnClickListener(null);
        }
      }
    }

    @Override
    public int getItemCount() {
      // One tile per subject row, plus one per service after them when the service list is
      // non-empty.
      if (mMediathequeServices != null && mMediathequeServices.getServicesCount() > 0) {
        return mCursor.getCount() + mMediathequeServices.getServicesCount();
      }
      return mCursor.getCount();
    }

    /***********************************************************************************************/
    /* ViewHolder  pour afficher les matière*********************************************************/
    public class ParcoursHolder extends RecyclerView.ViewHolder {
      final TextView mMatiereTitle;
      final TextView mCompletionPercent;
      final TextView mTextViewNumberModule;
      final TextView mTextViewDuration;
      final View mClicableView;
      final ImageView mIvModule;
      final View mMask;
      final ImageView mIvNbFav;
      final TextView mNbFavText;
      final View mAvailability;
      final ImageView mIvInfo;
      final View mRlBackground;
      final RelativeLayout mCellule;

      /**
       * The root view itself is the click target for the whole tile.
       */
      public ParcoursHolder(View view) {
        super(view);
        mCellule = view.findViewById(R.id.LL_cellule_adapter_formation_parcours_cellule);
        mMatiereTitle = view.findViewById(R.id.tv_matiere_name);
        mCompletionPercent = view.findViewById(R.id.tv_completion_percent);
        mTextViewNumberModule = view.findViewById(R.id.tv_number_modules);
        mTextViewDuration = view.findViewById(R.id.tv_total_duration_modules);
        mClicableView = view;
        mIvModule = view.findViewById(R.id.iv_module);
        mMask = view.findViewById(R.id.layout_unavailable_mask);
        mRlBackground = view.findViewById(R.id.rl_background);
        mIvNbFav = view.findViewById(R.id.iv_nb_fav);
        mNbFavText = view.findViewById(R.id.tv_nb_fav);
        mAvailability = view.findViewById(R.id.availability_matiere);
        mIvInfo = view.findViewById(R.id.tips_matiere);
      }
    }
  }

  /***********************************************************************************************/
  /* Adapter pour afficher le header des Parcours**************************************************/
  public static class SectionedGridRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for headers; base adapter types are shifted up by one in getItemViewType, so they
     * stay distinct from it as long as no base type is 998.
     */
    private static final int SECTION_TYPE = 999;
    private final RecyclerView.Adapter mBaseAdapter;
    /**
     * Headers keyed by their position in the combined list; setSections adds keys in ascending
     * order, so valueAt walks the headers from top to bottom.
     */
    private final SparseArray<Section> mSections = new SparseArray<>();
    private final LayoutInflater mLayoutInflater;
    HashMap<String, List<String>> mMapbyParcours;
    /**
     * Becomes false when the base adapter reports no items, which makes getItemCount 0 and hides
     * the headers too.
     */
    private boolean mValid = true;
    private int mSectionResourceId;
    private int mRessourceParcoursInfo;
    private Context mContext;
    private int mRessourceParcoursTitle;
    private RecyclerView mRecyclerView;

    public SectionedGridRecyclerViewAdapter(Context context, int sectionResourceId, int ressourceParcoursTitle, int ressourceParcoursInfo, RecyclerView recyclerView, HashMap<String, List<String>> mapbyParcours, RecyclerView.Adapter baseAdapter) {

      mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      mSectionResourceId = sectionResourceId;
      mRessourceParcoursInfo = ressourceParcoursInfo;
      mRessourceParcoursTitle = ressourceParcoursTitle;
      mBaseAdapter = baseAdapter;
      mContext = context;
      mMapbyParcours = mapbyParcours;
      mRecyclerView = recyclerView;
      // Relays each change from the base adapter to this adapter's observers and recomputes mValid
      // on every event.
      mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
          mValid = mBaseAdapter.getItemCount() > 0;
          notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
          mValid = mBaseAdapter.getItemCount() > 0;
          notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
          mValid = mBaseAdapter.getItemCount() > 0;
          notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
          mValid = mBaseAdapter.getItemCount() > 0;
          notifyItemRangeRemoved(positionStart, itemCount);
        }
      });
      final GridLayoutManager layoutManager = (GridLayoutManager) (mRecyclerView.getLayoutManager());
      // Headers span every column so each path starts on its own row; tiles take one column each.
      layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          return (isSectionHeaderPosition(position)) ? layoutManager.getSpanCount() : 1;
        }
      });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeView) {
      if (SECTION_TYPE == typeView) {
        final View view = mLayoutInflater.inflate(mSectionResourceId, parent, false);
        return new SectionViewHolder(view, mRessourceParcoursTitle, mRessourceParcoursInfo);
      }
      else {
        // Undoes the +1 added in getItemViewType before asking the base adapter.
        return mBaseAdapter.onCreateViewHolder(parent, typeView - 1);
      }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder sectionViewHolder, int position) {

      if (isSectionHeaderPosition(position)) {
        // An empty path id marks the services header, which hides the percentage; other headers
        // look up their path in the map and parse the stored completion, e.g. "67" to 67.
        if (!mSections.get(position).idParcours.isEmpty()) {
          ((SectionViewHolder) sectionViewHolder).completion.setVisibility(View.VISIBLE);
          int completion = Double.valueOf((mMapbyParcours.get(mSections.get(position).idParcours)).get(1)).intValue();
          if (50 <= completion)
            ((SectionViewHolder) sectionViewHolder).completion.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.progressionGreen, null));
          else if (25 <= completion)
            ((SectionViewHolder) sectionViewHolder).completion.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.blue, null));
          else ((SectionViewHolder) sectionViewHolder).completion.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.grey, null));
          ((SectionViewHolder) sectionViewHolder).completion.setText(completion + "%");
        }
        else ((SectionViewHolder) sectionViewHolder).completion.setVisibility(View.INVISIBLE);

        ((SectionViewHolder) sectionViewHolder).title.setText(mSections.get(position).title);
        ((SectionViewHolder) sectionViewHolder).info.setText(mSections.get(position).info);
      }
      else {
        // Non-header positions are mapped back to base positions before delegating.
        mBaseAdapter.onBindViewHolder(sectionViewHolder, sectionedPositionToPosition(position));
      }
    }

    @Override
    public int getItemViewType(int position) {
      // With headers at 0 and 5, position 3 asks the base adapter about position 2 and returns its
      // type plus one.
      return isSectionHeaderPosition(position) ? SECTION_TYPE : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    /**
     * Sorts headers by firstPosition, then shifts each by the number of headers before it, since
     * every inserted header pushes later rows down one place. With firstPositions 0, 4 and 10 the
     * headers land at 0, 5 and 12.
     */
    public void setSections(Section[] sections) {
      mSections.clear();
      Arrays.sort(sections, new Comparator<Section>() {
        @Override
        public int compare(Section o, Section o1) {
          return (o.firstPosition == o1.firstPosition) ? 0 : ((o.firstPosition < o1.firstPosition) ? -1 : 1);
        }
      });
      int offset = 0; // offset positions for the headers we're adding
      for (Section section : sections) {
        section.sectionedPosition = section.firstPosition + offset;
        mSections.append(section.sectionedPosition, section);
        ++offset;
      }
      notifyDataSetChanged();
    }

    /**
     * Adds one for each header whose firstPosition is at or before the base position: with first
     * positions 0 and 4, base position 4 maps to 6, just after the second header at 5.
     */
    public int positionToSectionedPosition(int position) {
      int offset = 0;
      for (int i = 0; i < mSections.size(); i++) {
        if (mSections.valueAt(i).firstPosition > position) {
          break;
        }
        ++offset;
      }
      return position + offset;
    }

    /**
     * Subtracts one for each header at or before the given position, and returns NO_POSITION for a
     * header itself. With headers at 0 and 5, position 7 maps to base position 5.
     */
    public int sectionedPositionToPosition(int sectionedPosition) {
      if (isSectionHeaderPosition(sectionedPosition)) {
        return RecyclerView.NO_POSITION;
      }
      int offset = 0;
      for (int i = 0; i < mSections.size(); i++) {
        if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
          break;
        }
        --offset;
      }
      return sectionedPosition + offset;
    }

    public boolean isSectionHeaderPosition(int position) {
      return mSections.get(position) != null;
    }

    @Override
    public long getItemId(int position) {
      // Header ids count down from Integer.MAX_VALUE by header index, so the second header gets
      // Integer.MAX_VALUE - 1.
      if (isSectionHeaderPosition(position))
        return Integer.MAX_VALUE - mSections.indexOfKey(position);
      return mBaseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getItemCount() {
      // Base items plus one per header, or zero while mValid is false.
      return (mValid ? mBaseAdapter.getItemCount() + mSections.size() : 0);
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
      public final TextView title;
      public final TextView info;
      public final TextView completion;

      /**
       * The title and info view ids come from the caller; the percentage view id is fixed.
       */
      public SectionViewHolder(View view, int ressourceParcoursTitle, int ressourceParcoursInfo) {
        super(view);
        title = view.findViewById(ressourceParcoursTitle);
        info = view.findViewById(ressourceParcoursInfo);
        completion = view.findViewById(R.id.tv_completion_percent);
      }
    }

    public static class Section {
      /**
       * Position of the section's first tile in base-adapter coordinates, before any headers are
       * inserted.
       */
      final int firstPosition;
      final CharSequence title;
      final CharSequence info;
      final String idParcours;
      /**
       * Position of the header itself in the combined list, assigned by setSections.
       */
      int sectionedPosition;

      public Section(String id, int firstPosition, CharSequence title, int assetCount, int nbModulesInAssets, int nbFav) {
        this.firstPosition = firstPosition;
        this.idParcours = id;
        this.title = title;
        // Info reads e.g. "3 Matières | 12 Modules | 2 Favoris"; -1 modules marks a section
        // without a summary and yields an empty string.
        this.info = nbModulesInAssets != -1 ? assetCount + " Matières | " + nbModulesInAssets + " Modules | " + nbFav + " Favoris" : "";
      }

      public CharSequence getTitle() {
        return title;
      }
    }
  }
}
