package com.garrevan.base.domain;
parcelable User;
