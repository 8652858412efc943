/*
 * Lists the kinds of resource that a Resource reports through getResourceType, grouped as accounts
 * and sign-in, deals and heists, orders, credit cards, login and profile actions, subscriptions,
 * order actions, informational pages, cart and promo codes.
 */
package com.ls.dailysteals.core.rest.resource;

/**
 * 
 * List of REST services defining supported resources
 */
public enum ResourceType {

    AccountProfile,
    SignInProfile,
    Deal,
    DealCollection,
    Heist,
    HeistCollection,
    OrderCollection,

    CreditCardCollection,
    AddCreditCard,
    RemoveCreditCardAction,

    LoginAction,
    LoginTwitterAction,
    LoginFacebookAction,
    SocialConnections,
    DisconnectAction,
    RegisterAction,
    UpdateProfileAction,
    RestorePasswordAction,
    ChangePasswordAction,

    SubscriptionStatus,
    SubscribeAction,
    Unsubscribe,

    PlaceOrderAction,
    ReturnAction,
    ReturnMessageAction,

    About,
    FAQ,
    TOS,
    ContactUsAction,

    Cart,
    IceMonkey,

    PromoCode
}
