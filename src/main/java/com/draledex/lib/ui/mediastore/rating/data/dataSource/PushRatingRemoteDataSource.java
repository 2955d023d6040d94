package com.draledex.lib.ui.mediastore.rating.data.dataSource;

import androidx.lifecycle.LiveData;

import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainGlobalRating;
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainUserRating;
import com.draledex.module_presentation_base.livedata.Data;

/**
 * Sends a rating to the server, which answers with the resource's new average.
 */
public interface PushRatingRemoteDataSource {
    void pushModuleRating(DomainUserRating domainUserRating);

    LiveData<Data<DomainGlobalRating>> getRatingDomainLiveData();
}
