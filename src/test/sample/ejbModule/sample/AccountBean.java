package sample; public class AccountBean {}
