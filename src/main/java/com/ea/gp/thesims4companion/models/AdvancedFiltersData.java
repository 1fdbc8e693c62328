/*
 * Holds one choice for each of nine filter dimensions, where the first constant of every enum,
 * All, means no restriction. The default constructor sets every dimension to All. The copy
 * constructor takes each value from another instance, giving an independent snapshot because enum
 * constants are shared immutable values. getNonDefaultFiltersNumber and equals read all nine
 * fields, so a new dimension needs its field, both constructors, the counter and equals updated
 * together.
 */
package com.ea.gp.thesims4companion.models;

public class AdvancedFiltersData {

    public enum ContentType {
        All,
        Maxis
    }

    public enum CategoryType {
        All,
        Household,
        Lot,
        Room
    }

    /**
     * EAExchangeEnvelope.getHouseholdSize picks these constants by name: 1, 2 to 3, 4 to 6, and
     * any other count maps to SevenToEightSims.
     */
    public enum HouseholdSize {
        All,
        OneSim,
        TwoToThreeSims,
        FourToSixSims,
        SevenToEightSims
    }

    /**
     * EAExchangeEnvelope indexes values() with positions in its LOT_SIZES table, so these
     * constants must keep that table's order.
     */
    public enum LotSize {
        All,
        Small,
        Medium,
        ThirtyByThirty,
        FortyByTwenty,
        Large,
        FiftyByForty,
        ExtraLarge
    }

    /**
     * The ordinal is the result of range over EAExchangeEnvelope.LOT_PRICES (1 to 6 for the bounds
     * 0 to 150000), so reordering or inserting constants shifts every bucket.
     */
    public enum LotPrice {
        All,
        ZeroToTenK,
        TenToTwentyK,
        TwentyToFortyK,
        FortyToEightyK,
        EightyToOneFiftyK,
        OverOneFiftyK
    }

    /**
     * Ordinals are taken from positions in EAExchangeControlMessage.mLotTypes, so both must list
     * lot types in the same order.
     */
    public enum LotType {
        All,
        Residential,
        Bar,
        Generic,
        Gym,
        Library,
        Lounge,
        Museum,
        NationalPark,
        Nightclub,
        Park,
        Retail,
        Spa
    }

    /**
     * The ordinal is range over EAExchangeEnvelope.ROOM_AREAS, applied to the room's width times
     * depth.
     */
    public enum RoomSize {
        All,
        Small,
        Medium,
        Large,
        ExtraLarge
    }

    /**
     * Ordinals are taken from positions in EAExchangeControlMessage.mRoomTypes, which must keep
     * the same order.
     */
    public enum RoomType {
        All,
        Kitchen,
        Bathroom,
        Bedroom,
        LivingRoom,
        DiningRoom,
        Study,
        Outdoors,
        KidsRoom,
        CareerMusic
    }

    /**
     * The ordinal is range over EAExchangeEnvelope.ROOM_PRICES; for example, 7500 passes 0 and
     * 5000 but not 10000, giving 2, FiveToTenK.
     */
    public enum RoomPrice {
        All,
        ZeroToFiveK,
        FiveToTenK,
        TenToThirtyK,
        OverThirtyK
    }

    private ContentType mContentType;

    public ContentType getContentType() {
        return mContentType;
    }

    /**
     * The setters accept null; a null dimension counts as non-default and equals only another
     * null.
     */
    public void setContentType(ContentType contentType) {
        mContentType = contentType;
    }

    private CategoryType mCategoryType;

    public CategoryType getCategoryType() {
        return mCategoryType;
    }

    public void setCategoryType(CategoryType categoryType) {
        mCategoryType = categoryType;
    }

    private HouseholdSize mHouseholdSize;

    public HouseholdSize getHouseholdSize() {
        return mHouseholdSize;
    }

    public void setHouseholdSize(HouseholdSize householdSize) {
        mHouseholdSize = householdSize;
    }

    private LotSize mLotSize;

    public LotSize getLotSize() {
        return mLotSize;
    }

    public void setLotSize(LotSize lotSize) {
        mLotSize = lotSize;
    }

    private LotPrice mLotPrice;

    public LotPrice getLotPrice() {
        return mLotPrice;
    }

    public void setLotPrice(LotPrice lotPrice) {
        mLotPrice = lotPrice;
    }

    private LotType mLotType;

    public LotType getLotType() {
        return mLotType;
    }

    public void setLotType(LotType lotType) {
        mLotType = lotType;
    }

    private RoomSize mRoomSize;

    public RoomSize getRoomSize() {
        return mRoomSize;
    }

    public void setRoomSize(RoomSize roomSize) {
        mRoomSize = roomSize;
    }

    private RoomType mRoomType;

    public RoomType getRoomType() {
        return mRoomType;
    }

    public void setRoomType(RoomType roomType) {
        mRoomType = roomType;
    }

    private RoomPrice mRoomPrice;

    public RoomPrice getRoomPrice() {
        return mRoomPrice;
    }

    public void setRoomPrice(RoomPrice roomPrice) {
        mRoomPrice = roomPrice;
    }

    public AdvancedFiltersData() {
        mContentType = ContentType.All;
        mCategoryType = CategoryType.All;
        mHouseholdSize = HouseholdSize.All;
        mLotSize = LotSize.All;
        mLotPrice = LotPrice.All;
        mLotType = LotType.All;
        mRoomSize = RoomSize.All;
        mRoomType = RoomType.All;
        mRoomPrice = RoomPrice.All;
    }

    /**
     * A null source throws NullPointerException at the first getter call.
     */
    public AdvancedFiltersData(AdvancedFiltersData advancedFiltersData) {
        mContentType = advancedFiltersData.getContentType();
        mCategoryType = advancedFiltersData.getCategoryType();
        mHouseholdSize = advancedFiltersData.getHouseholdSize();
        mLotSize = advancedFiltersData.getLotSize();
        mLotPrice = advancedFiltersData.getLotPrice();
        mLotType = advancedFiltersData.getLotType();
        mRoomSize = advancedFiltersData.getRoomSize();
        mRoomType = advancedFiltersData.getRoomType();
        mRoomPrice = advancedFiltersData.getRoomPrice();
    }

    /**
     * Counts the dimensions not set to All. For example, LotSize.Small plus RoomPrice.OverThirtyK,
     * with the rest at All, gives 2; the result runs from 0 to 9.
     */
    public int getNonDefaultFiltersNumber() {
        int filtersNumber = 0;
        if (mContentType != ContentType.All) {
            filtersNumber++;
        }
        if (mCategoryType != CategoryType.All) {
            filtersNumber++;
        }
        if (mHouseholdSize != HouseholdSize.All) {
            filtersNumber++;
        }
        if (mLotSize != LotSize.All) {
            filtersNumber++;
        }
        if (mLotPrice != LotPrice.All) {
            filtersNumber++;
        }
        if (mLotType != LotType.All) {
            filtersNumber++;
        }
        if (mRoomSize != RoomSize.All) {
            filtersNumber++;
        }
        if (mRoomType != RoomType.All) {
            filtersNumber++;
        }
        if (mRoomPrice != RoomPrice.All) {
            filtersNumber++;
        }
        return filtersNumber;
    }

    /**
     * Compares all nine dimensions by identity, which is exact for enum constants; a null argument
     * throws NullPointerException. This overloads rather than overrides equals(Object), so
     * collections and Objects.equals still compare references.
     */
    public boolean equals(AdvancedFiltersData advancedFiltersData) {
        return (mContentType == advancedFiltersData.getContentType()) &&
                (mCategoryType == advancedFiltersData.getCategoryType()) &&
                (mHouseholdSize == advancedFiltersData.getHouseholdSize()) &&
                (mLotSize == advancedFiltersData.getLotSize()) &&
                (mLotPrice == advancedFiltersData.getLotPrice()) &&
                (mLotType == advancedFiltersData.getLotType()) &&
                (mRoomSize == advancedFiltersData.getRoomSize()) &&
                (mRoomType == advancedFiltersData.getRoomType()) &&
                (mRoomPrice == advancedFiltersData.getRoomPrice());
    }
}
