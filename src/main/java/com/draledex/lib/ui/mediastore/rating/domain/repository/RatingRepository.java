package com.draledex.lib.ui.mediastore.rating.domain.repository;

import androidx.lifecycle.LiveData;

import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainGlobalRating;
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingUiConfig;
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainUserRating;
import com.draledex.module_presentation_base.livedata.Data;

/**
 * The user's last rating of a resource, the rating screens' configuration, and the push of a new
 * rating with the resource's new average kept locally. Results arrive through the live data.
 */
public interface RatingRepository {
    void fetchModuleRating(String promotionId, String resourceVersionId);

    LiveData<Data<DomainUserRating>> getFetchRatingLiveData();

    void fetchRatingUiConfig();

    LiveData<Data<DomainRatingUiConfig>> getFetchRatingUiConfigLiveData();

    void pushModuleRating(DomainUserRating domainUserRating);

    LiveData<Data<DomainGlobalRating>> getPushRatingLiveData();

    void persistGlobalRating(int userRating, String averageRating);
}
