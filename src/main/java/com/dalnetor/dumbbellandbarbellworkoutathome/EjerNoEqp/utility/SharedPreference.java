package com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp.utility;

/**
 * Type of RecyclerAdapter's mSharedPreference field, which nothing reads or sets. The favourites
 * themselves are kept by DBSQLiteHandler.
 */
public class SharedPreference {
}
