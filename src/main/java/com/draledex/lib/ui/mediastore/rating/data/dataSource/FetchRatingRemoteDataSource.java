package com.draledex.lib.ui.mediastore.rating.data.dataSource;

import androidx.lifecycle.LiveData;

import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainUserRating;
import com.draledex.module_presentation_base.livedata.Data;

/**
 * Fetches the user's last rating of a resource version from the server.
 */
public interface FetchRatingRemoteDataSource {
    void fetchModuleRating(String promoId, String resourceVersionId);

    LiveData<Data<DomainUserRating>> getRatingDomainLiveData();
}
