package provider

/** Something that builds the service's clients for the current account. */
interface ClientConfigProvider
